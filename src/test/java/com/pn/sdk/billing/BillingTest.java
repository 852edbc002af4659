/*
 * Tests the Google Play billing flows reached through ChannelUtils and PnSDK, using PlayStore,
 * whose static methods add products for sale, make the next purchase pay or add purchases already
 * owned. Pay results come back to the game as nativePayRespone replies captured by
 * ShadowChannelUtils, and payments are also announced as ACTION_PAYMENT broadcasts. PnSP's
 * privateProductIdFlag holds the product of a purchase in progress; a finished pay clears it, and
 * queryPendingTransaction requests it again along with any purchases that were paid but not
 * consumed.
 */
package com.pn.sdk.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.m2.m2frame.AppActivity;
import com.m2.sdk.ChannelUtils;
import com.m2.sdk.ShadowChannelUtils;
import com.pn.sdk.PnSDK;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AppActivity start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        ShadowChannelUtils.received.clear();
        // Resetting lastClick keeps the repeat-pay guard from dropping a test's first pay.
        PnUtils.lastClick = 0;
        return activity;
    }

    private static List<String> payReplies() {
        List<String> replies = new ArrayList<>();
        // 17 is the length of "nativePayRespone:".
        for (String r : ShadowChannelUtils.received) if (r.startsWith("nativePayRespone:")) replies.add(r.substring(17));
        return replies;
    }

    /** the PnSDKPaymentNotification broadcasts sent */
    private static List<Intent> paymentIntents() {
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (PnSDK.ACTION_PAYMENT.equals(i.getAction())) sent.add(i);
        }
        return sent;
    }

    /** the same, as "productid/nonce" */
    private static List<String> paymentBroadcasts() {
        List<String> sent = new ArrayList<>();
        // Missing extras print as "null", so an unpaid attempt shows as "null/null".
        for (Intent i : paymentIntents()) sent.add(i.getStringExtra("productid") + "/" + i.getStringExtra("nonce"));
        return sent;
    }

    @Test
    public void payAnswersUnpaidThenPaidAndIgnoresASecondPayWithin3s() throws Exception {
        start();
        // Prices are in micros: 990_000 is 0.99 USD.
        PlayStore.addProduct("gem_60", "60 gems", 990_000, "USD");
        String order = "{\"serverId\":\"s1\",\"userId\":\"u1\",\"roleLevel\":\"7\",\"extendInfo\":\"n-1\",\"productId\":\"gem_60\"}";
        ChannelUtils.pay(order);
        // The flag is already set before the looper runs the purchase.
        assertEquals("gem_60", PnSP.get("privateProductIdFlag", ""));
        idle();
        JSONObject reply = new JSONObject(payReplies().get(0));
        assertEquals("-1", reply.getString("result"));
        assertEquals("gem_60", reply.getString("productId"));
        assertEquals("n-1", reply.getString("extendInfo"));
        assertEquals("", PnSP.get("privateProductIdFlag", ""));
        // An unpaid attempt still sends one payment broadcast, without productid or nonce.
        assertEquals(Collections.singletonList("null/null"), paymentBroadcasts());

        PlayStore.payNext();
        ChannelUtils.pay(order);
        idle();
        // A second pay within 3 seconds is ignored, so there is still one reply although payNext
        // was set.
        assertEquals(1, payReplies().size());

        PnUtils.lastClick = 0;
        ChannelUtils.pay(order);
        idle();
        reply = new JSONObject(payReplies().get(1));
        assertEquals("0", reply.getString("result"));
        assertEquals("gem_60", reply.getString("productId"));
        // The paid broadcast uses extendInfo as the nonce, giving "gem_60/n-1".
        assertEquals(Arrays.asList("null/null", "gem_60/n-1"), paymentBroadcasts());
        Intent paid = paymentIntents().get(1);
        assertTrue(paid.getStringExtra("orderid").startsWith("GPA."));
        assertFalse(paid.getStringExtra("transactionid").isEmpty());
        assertEquals("", PnSP.get("privateProductIdFlag", ""));

        // 已消耗：补单没有可发的
        ChannelUtils.extenInter("queryPendingTransaction", "s1");
        idle();
        // The reply count stays at two.
        assertEquals(2, payReplies().size());
    }

    @Test
    public void productInfoCutsThePriceToTwoDecimalsWithTheCurrencySymbolAndFormatPriceDropsZeroCents() throws Exception {
        AppActivity activity = start();
        // 1_234_567 micros is 1.234567 USD, reported as "1.23"; 12_000_000 is exactly 12 USD.
        PlayStore.addProduct("gem_120", "120 gems", 1_234_567, "USD");
        PlayStore.addProduct("gem_1200", "1200 gems", 12_000_000, "USD");
        ChannelUtils.extenInter("requestProductInfo", "[\"gem_120\",\"not_on_sale\"]");
        idle();
        String reply = ShadowChannelUtils.last("nativeExtenInterRespone");
        assertTrue(reply.startsWith("requestProductInfo:"));
        // 19 is the length of "requestProductInfo:"; the rest is one JSON object keyed by product
        // id.
        JSONObject all = new JSONObject(reply.substring(19));
        // The product not for sale is left out, so only one key remains.
        assertEquals(1, all.length());
        JSONObject gem = all.getJSONObject("gem_120");
        assertEquals("1.23", gem.getString("price"));
        assertEquals("$", gem.getString("priceLocale"));
        assertEquals("120 gems", gem.getString("localizedTitle"));

        List<SkuDetails> found = new ArrayList<>();
        PnSDK.queryWithProducts(activity, Arrays.asList("gem_1200"), (ISkuDetailsResponseListener) found::addAll);
        idle();
        // Zero cents are dropped, so 12.00 is shown as "$12".
        assertEquals("$12", PnSDK.formatPrice(found.get(0)));
    }

    @Test
    public void subscriptionsAreNullOrEmptyUntilTheStoreHoldsOne() {
        AppActivity activity = start();
        List<Object> answers = new ArrayList<>();
        PnSDK.querySubscription(activity, "vip_month", answers::add);
        PnSDK.querySubscriptions(activity, answers::add);
        idle();
        // With no subscriptions, the single query answers null and the list query an empty list.
        assertEquals(Arrays.asList(null, Collections.emptyList()), answers);

        PlayStore.own(BillingClient.SkuType.SUBS, "vip_year", null);
        PlayStore.own(BillingClient.SkuType.SUBS, "vip_month", null);
        answers.clear();
        PnSDK.querySubscription(activity, "vip_month", answers::add);
        PnSDK.querySubscriptions(activity, answers::add);
        idle();
        assertEquals(Arrays.asList("vip_month"), ((Purchase) answers.get(0)).getSkus());
        // The single query returns the vip_month purchase and the list holds both subscriptions.
        assertEquals(2, ((List<?>) answers.get(1)).size());
    }

    @Test
    public void pendingTransactionReRequestsTheInterruptedProductAndRedeliversUnconsumed() throws Exception {
        start();
        PlayStore.addProduct("gem_980", "980 gems", 9_990_000, "USD");
        PnSP.put("privateProductIdFlag", "gem_980"); // 上次购买中断
        PlayStore.own(BillingClient.SkuType.INAPP, "gem_old", "n-old"); // 已付款未消耗
        // Lets the re-requested purchase of gem_980 succeed.
        PlayStore.payNext();
        ChannelUtils.extenInter("queryPendingTransaction", "s9");
        idle();
        // The unconsumed purchase is delivered first with its own nonce, then the re-requested
        // product with an empty nonce.
        assertEquals(Arrays.asList("gem_old/n-old", "gem_980/"), paymentBroadcasts());
        assertEquals(2, payReplies().size());
        for (String r : payReplies()) assertEquals("0", new JSONObject(r).getString("result"));
        // Both deliveries reply with result "0", and the in-progress flag is cleared.
        assertEquals("", PnSP.get("privateProductIdFlag", ""));

        ChannelUtils.extenInter("queryPendingTransaction", "s9");
        idle();
        // A second query finds nothing left to deliver.
        assertEquals(2, payReplies().size());
    }
}

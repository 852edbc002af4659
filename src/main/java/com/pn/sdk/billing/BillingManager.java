/*
 * Wraps a Google Play BillingClient for one Activity. Every request goes through
 * executeServiceRequest, which connects when needed and then runs either the task or its error
 * branch. purchase stores the product id under privateProductIdFlag, looks up the SKU and launches
 * the flow. The outcome arrives in onPurchasesUpdated, and success and failure both end in
 * purchaseEnd, which clears the flag and closes the connection. deliver is shared by purchase
 * results and rePurchases: it consumes each paid purchase and broadcasts only those whose
 * consumption succeeded.
 */
package com.pn.sdk.billing;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.pn.sdk.PnSDK;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntConsumer;

/**
 * Google Play结算：查询充值项、订阅，发起购买，补单
 * 购买成功或补单时消耗后发送PnSDKPaymentNotification广播（productid, nonce, orderid, transactionid）；购买失败时广播不带productid
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "PnSDK BillingManager";
    //购买中的产品项，购买中断时保留，PnSDK.queryPendingTransaction时重新发起购买
    private static final String PRODUCT_ID_FLAG = "privateProductIdFlag";

    private final Activity mActivity;
    private final BillingClient mBillingClient;
    /**
     * True only between a successful setup and either a disconnect or billingClientEndConnection.
     * It is checked to avoid reconnecting.
     */
    private boolean isServiceConnected = false;

    /**
     * The client reports purchase results to this object's onPurchasesUpdated. Pending purchases
     * are enabled, but deliver acts only on PURCHASED ones.
     */
    public BillingManager(Activity activity, IPurchaseResponseListener purchasesUpdatedListener) {
        mActivity = activity;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    /**
     * 连接结算服务后执行task，连接失败执行onError
     */
    private void executeServiceRequest(final Runnable task, final Runnable onError) {
        // When already connected, the task runs synchronously on the calling thread. Otherwise it
        // runs from the setup callback.
        if (isServiceConnected) {
            task.run();
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                PnLog.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                // Any code other than OK, such as BILLING_UNAVAILABLE, counts as failure and runs
                // onError. The task is not retried.
                isServiceConnected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                if (isServiceConnected) {
                    task.run();
                } else {
                    onError.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                PnLog.w(TAG, "onBillingServiceDisconnected");
                // Only the flag is reset, so the next request starts a new connection.
                isServiceConnected = false;
            }
        });
    }

    /**
     * 查询充值项，失败时回调null
     */
    public void queryWithProductIds(final List<String> skuList, final ISkuDetailsResponseListener listener) {
        executeServiceRequest(() -> {
            // Queried as INAPP products only, so subscription ids return nothing here.
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();
            mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
                PnLog.d(TAG, "querySkuDetailsAsync: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                // Any non-OK response is reported as null, which purchase treats the same as
                // finding no product.
                listener.onSkuDetailsResponse(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? skuDetailsList : null);
            });
        }, () -> listener.onSkuDetailsResponse(null));
    }

    public void queryWithProductIds(List<String> skuList, final IProductDetailsResponseListener listener) {
        queryWithProductIds(skuList, new ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
                // Adapts the result through ProductDetails.fromSkuDetails, which receives null
                // when the query fails.
                listener.onPnProductDetailsResponse(ProductDetails.fromSkuDetails(skuDetailsList));
            }
        });
    }

    /**
     * 处于服务状态的订阅，失败时回调空列表
     */
    public void querySubscriptions(final IPurchaseResponseListener listener) {
        // Only PURCHASED subscriptions are passed on, through paid(). A connection failure yields
        // an empty list, not null.
        executeServiceRequest(() -> mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> {
            PnLog.d(TAG, "queryPurchasesAsync(subs): " + billingResult.getResponseCode() + " size: " + purchases.size());
            listener.onPurchaseResponse(paid(purchases));
        }), () -> listener.onPurchaseResponse(new ArrayList<Purchase>()));
    }

    /**
     * 某个订阅项的购买记录，不在服务状态或没有时回调null
     */
    public void querySubscription(final String subscriptionId, final ISpeificPurchaseListener listener) {
        querySubscriptions(new IPurchaseResponseListener() {
            @Override
            public void onPurchaseResponse(List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    // Returns the first purchase whose SKU list contains the id. It returns null
                    // when none matches, including when the query failed.
                    if (purchase.getSkus().contains(subscriptionId)) {
                        listener.onPurchaseResponse(purchase);
                        return;
                    }
                }
                listener.onPurchaseResponse(null);
            }
        });
    }

    /**
     * 发起购买，nonce随购买保存在商店（obfuscatedProfileId），补单时原样返回
     */
    public void purchase(final String productId, String srvid, final String nonce, Map extraMap) {
        PnLog.d(TAG, String.format(Locale.CHINA, "purchase(%s, %s, %s, %s)", productId, srvid, nonce, extraMap));
        // The flag is set before the SKU lookup, so a failure at any later step still goes through
        // purchaseEnd and clears it.
        PnSP.put(PRODUCT_ID_FLAG, productId);
        queryWithProductIds(Collections.singletonList(productId), new ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    PnLog.e_out(TAG, "商店没有查询到产品项：" + productId);
                    purchaseEnd(false);
                    return;
                }
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).setObfuscatedProfileId(nonce).build();
                BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, params);
                // A launch that is not OK, such as an item already owned, ends the purchase as
                // failed straight away. An OK launch waits for onPurchasesUpdated.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    PnLog.e_out(TAG, "launchBillingFlow: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    purchaseEnd(false);
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        PnLog.d_out(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // User cancellation and errors both end as failure. With OK, success needs at least one
        // purchase consumed and broadcast. An OK result holding only pending purchases therefore
        // still sends the failure broadcast.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            purchaseEnd(false);
        } else {
            deliver(purchases, delivered -> purchaseEnd(delivered > 0));
        }
    }

    /**
     * 购买结束：清除购买中的标记，失败时发送不带productid的广播
     */
    private void purchaseEnd(boolean success) {
        PnSP.remove(PRODUCT_ID_FLAG);
        if (!success) {
            // The failure broadcast carries no extras, so receivers tell it apart from success by
            // the missing productid.
            sendPaymentBroadcast(new Intent(PnSDK.ACTION_PAYMENT));
        }
        // Every purchase outcome closes the client, so this BillingManager must reconnect for any
        // later request.
        billingClientEndConnection();
    }

    /**
     * 补单：未消耗的购买消耗后重新发送广播
     */
    public void rePurchases() {
        // Only INAPP purchases are replayed. Subscriptions are not queried here.
        executeServiceRequest(() -> mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            PnLog.d_out(TAG, "rePurchases: " + billingResult.getResponseCode() + " size: " + purchases.size());
            // The connection closes once all consumptions finish. No failure broadcast is sent for
            // an empty or failed replay.
            deliver(purchases, delivered -> billingClientEndConnection());
        }), () -> PnLog.e_out(TAG, "补单时连接结算服务失败"));
    }

    /**
     * 已付款的购买（不含待付款的）
     */
    private static List<Purchase> paid(List<Purchase> purchases) {
        List<Purchase> paid = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // PENDING and UNSPECIFIED_STATE purchases are dropped, and a null list gives an
                // empty result.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    paid.add(purchase);
                }
            }
        }
        return paid;
    }

    /**
     * 发货：已付款的购买先消耗，消耗成功的才发送充值成功广播（同一购买不会发两次）；全部完成后回调发货数量
     */
    private void deliver(List<Purchase> purchases, final IntConsumer onDone) {
        final List<Purchase> paid = paid(purchases);
        // One-element arrays let the async lambdas update the counters. left starts at the paid
        // count: with 3 paid purchases and 2 successful consumes, the third callback calls
        // onDone(2).
        final int[] left = {paid.size()}, delivered = {0};
        if (paid.isEmpty()) {
            // With nothing to consume, onDone runs right away and the loop below has no work.
            onDone.accept(0);
        }
        for (final Purchase purchase : paid) {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.consumeAsync(params, (billingResult, purchaseToken) -> {
                PnLog.d(TAG, "consumeAsync " + purchaseToken + ": " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
                    Intent intent = new Intent(PnSDK.ACTION_PAYMENT);
                    // Only the first SKU of the purchase is reported.
                    intent.putExtra("productid", purchase.getSkus().get(0));
                    // nonce falls back to "" when the purchase carries no account identifiers.
                    intent.putExtra("nonce", identifiers == null ? "" : identifiers.getObfuscatedProfileId());
                    intent.putExtra("orderid", purchase.getOrderId());
                    intent.putExtra("transactionid", purchase.getPurchaseToken());
                    sendPaymentBroadcast(intent);
                    // A failed consume is neither broadcast nor counted. The purchase stays
                    // unconsumed, so rePurchases can pick it up later.
                    delivered[0]++;
                }
                // The last callback to return calls onDone, whatever order the consumptions finish
                // in.
                if (--left[0] == 0) {
                    onDone.accept(delivered[0]);
                }
            });
        }
    }

    private void sendPaymentBroadcast(Intent intent) {
        PnLog.d_out(TAG, "发送充值广播，productid: " + intent.getStringExtra("productid") + " orderid: " + intent.getStringExtra("orderid"));
        // Limited to this app's package, like the other SDK broadcasts.
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
    }

    public void billingClientEndConnection() {
        PnLog.d(TAG, "billingClientEndConnection()");
        // The flag is cleared first, so a later request reconnects instead of using the closed
        // client.
        isServiceConnected = false;
        mBillingClient.endConnection();
    }
}

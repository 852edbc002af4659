/*
 * Stand-in only (not part of Google Play Billing): the Play store behind the BillingClient stand-in.
 * It holds the products on sale and the purchases this device owns (unconsumed in-app purchases, active subscriptions).
 * It sells nothing and nobody pays unless a test's own call says so: addProduct, payNext, own are the test hooks.
 */
package com.android.billingclient.api;

import android.util.Log;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore {
    static final Map<String, SkuDetails> products = new HashMap<>();
    private static final Map<String, List<Purchase>> owned = new HashMap<>();
    static boolean payNext;
    private static int orders;

    /** test hook: the store sells this in-app product; its price text is formatted for the device locale as the store does */
    public static void addProduct(String sku, String title, long priceMicros, String currencyCode) throws JSONException {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        JSONObject json = new JSONObject().put("productId", sku).put("type", BillingClient.SkuType.INAPP).put("title", title)
                .put("description", title).put("price", format.format(priceMicros / 1e6))
                .put("price_amount_micros", priceMicros).put("price_currency_code", currencyCode);
        products.put(sku, new SkuDetails(json.toString()));
    }

    /** test hook: the next purchase is paid */
    public static void payNext() {
        payNext = true;
    }

    /** test hook (and the store's own bookkeeping of a paid purchase): this device now owns sku */
    public static Purchase own(String skuType, String sku, String obfuscatedProfileId) {
        try {
            JSONObject json = new JSONObject().put("orderId", String.format("GPA.0000-0000-0000-%05d", ++orders))
                    .put("productId", sku).put("purchaseState", 0).put("purchaseToken", UUID.randomUUID().toString())
                    .put("obfuscatedProfileId", obfuscatedProfileId);
            Purchase purchase = new Purchase(json.toString(), "");
            owned(skuType).add(purchase);
            Log.d("PlayStore(stand-in)", "owned " + skuType + ": " + json);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<Purchase> owned(String skuType) {
        return owned.computeIfAbsent(skuType, k -> new ArrayList<>());
    }
}

/*
 * Stand-in for Google Play Billing's BillingClient (library 4.x shape): the connection to the Play store on this device.
 * The store itself is PlayStore (stand-in only): it answers unpaid unless a test's own call lets a purchase succeed.
 * Every call is logged; after endConnection the calls answer SERVICE_DISCONNECTED, as the real client does.
 * Results reach the listeners on the main thread, as the real ones do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient(stand-in)";

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String packageName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        packageName = context.getPackageName();
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Nothing is checked here, unlike the real builder, which throws IllegalArgumentException
         * when no listener was set or enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private BillingResult result(int code, String message) {
        Log.d(TAG, "-> " + code + " " + message);
        return new BillingResult(code, message);
    }

    private BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "client is not connected");
    }

    /**
     * Here the connection succeeds at once and onBillingServiceDisconnected is never called, while
     * the real client binds to the Play service and can report losing it.
     */
    public void startConnection(BillingClientStateListener listener) {
        Log.d(TAG, "startConnection " + packageName);
        connected = true;
        main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        Log.d(TAG, "endConnection");
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        Log.d(TAG, "querySkuDetailsAsync " + params.getSkuType() + " " + params.getSkusList());
        boolean ok = connected;
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = PlayStore.products.get(sku);
            if (details != null && details.getType().equals(params.getSkuType())) found.add(details);
        }
        main.post(() -> listener.onSkuDetailsResponse(ok ? result(BillingResponseCode.OK, "") : disconnected(), ok ? found : null));
    }

    /** opens the store's purchase screen: it is paid only if a test called PlayStore.payNext() */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity argument is ignored and no screen opens, whereas the real client shows the
        // Google Play purchase screen over that activity.
        Log.d(TAG, "launchBillingFlow " + params.skuDetails.getSku() + " profile " + params.obfuscatedProfileId);
        if (!connected) return disconnected();
        main.post(() -> {
            if (PlayStore.payNext) {
                PlayStore.payNext = false;
                List<Purchase> bought = new ArrayList<>();
                bought.add(PlayStore.own(params.skuDetails.getType(), params.skuDetails.getSku(), params.obfuscatedProfileId));
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "not paid"), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        Log.d(TAG, "queryPurchasesAsync " + skuType);
        boolean ok = connected;
        List<Purchase> owned = ok ? new ArrayList<>(PlayStore.owned(skuType)) : new ArrayList<>();
        main.post(() -> listener.onQueryPurchasesResponse(ok ? result(BillingResponseCode.OK, "") : disconnected(), owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        Log.d(TAG, "consumeAsync " + token);
        BillingResult r = !connected ? disconnected() : PlayStore.owned(SkuType.INAPP).removeIf(p -> p.getPurchaseToken().equals(token))
                ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
        main.post(() -> listener.onConsumeResponse(r, token));
    }
}

/*
 * Callback that hands over one Purchase looked up on its own, rather than a list.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.Purchase;

/**
 * 某一项购买记录的回调，没有时为null
 */
public interface ISpeificPurchaseListener {
    void onPurchaseResponse(Purchase purchase);
}

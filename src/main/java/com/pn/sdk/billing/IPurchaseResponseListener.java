/*
 * Callback that hands over a list of billing Purchase records once they are fetched.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * 购买记录的回调
 */
public interface IPurchaseResponseListener {
    void onPurchaseResponse(List<Purchase> purchases);
}

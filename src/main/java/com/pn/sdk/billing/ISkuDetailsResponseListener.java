/*
 * Callback receiving raw SkuDetails from a product query; HuaweiIAPHelper passes an empty list on
 * failure.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * 查询充值项的回调（已弃用的查询方式）
 */
public interface ISkuDetailsResponseListener {
    void onSkuDetailsResponse(List<SkuDetails> skuDetailsList);
}

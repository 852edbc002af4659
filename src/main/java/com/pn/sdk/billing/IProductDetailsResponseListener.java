/*
 * Callback that receives the products found by a product query, wrapped as ProductDetails.
 */
package com.pn.sdk.billing;

import java.util.List;

/**
 * 查询充值项的回调
 */
public interface IProductDetailsResponseListener {
    void onPnProductDetailsResponse(List<ProductDetails> productDetailsList);
}

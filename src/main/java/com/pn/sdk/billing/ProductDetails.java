/*
 * Wraps a Google billing SkuDetails and exposes its fields under product-oriented names, so
 * callers see one product type whether the data came from Google or was converted from Huawei.
 */
package com.pn.sdk.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值项信息
 */
public class ProductDetails {
    /**
     * Every getter delegates here and the wrapper holds no other state, so a null SkuDetails makes
     * each getter throw.
     */
    private final SkuDetails mSkuDetails;

    public ProductDetails(SkuDetails skuDetails) {
        mSkuDetails = skuDetails;
    }

    /**
     * 商店返回的列表转为充值项列表；null时返回null
     */
    public static List<ProductDetails> fromSkuDetails(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList == null) {
            return null;
        }
        List<ProductDetails> list = new ArrayList<>();
        // Keeps the store's order, one wrapper per entry.
        for (SkuDetails skuDetails : skuDetailsList) {
            list.add(new ProductDetails(skuDetails));
        }
        return list;
    }

    public String getProductId() {
        return mSkuDetails.getSku();
    }

    public String getProductType() {
        return mSkuDetails.getType();
    }

    /**
     * 价格数值，例如：0.99
     */
    public double getPrice() {
        // The d suffix forces floating-point division: 990000 micros gives 0.99, where long
        // division would give 0.
        return getPriceAmountMicros() / 1000000d;
    }

    public String getTitle() {
        return mSkuDetails.getTitle();
    }

    public String getDescription() {
        return mSkuDetails.getDescription();
    }

    public long getPriceAmountMicros() {
        return mSkuDetails.getPriceAmountMicros();
    }

    public String getPriceCurrencyCode() {
        return mSkuDetails.getPriceCurrencyCode();
    }

    /**
     * 商店格式化后的价格，例如：$0.99
     */
    public String getDisplayPrice() {
        return mSkuDetails.getPrice();
    }
}

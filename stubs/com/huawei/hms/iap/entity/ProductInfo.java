/*
 * Stand-in for Huawei IAP's ProductInfo: a product as the store describes it.
 */
package com.huawei.hms.iap.entity;

/**
 * Nothing sets these, so getters give null or 0, unlike HMS.
 */
public class ProductInfo {
    private String productId;
    private String price;
    private long microsPrice;
    private String currency;
    private String productName;
    private String productDesc;

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }
}

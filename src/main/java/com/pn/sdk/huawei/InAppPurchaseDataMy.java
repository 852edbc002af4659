/*
 * Subclass of the Huawei purchase entity that only forwards a JSON string to the parent
 * constructor, which may throw JSONException.
 */
package com.pn.sdk.huawei;

import com.huawei.hms.iap.entity.InAppPurchaseData;

import org.json.JSONException;

/**
 * 华为的购买记录（由obtainOwnedPurchases返回的json构造）
 */
public class InAppPurchaseDataMy extends InAppPurchaseData {
    public InAppPurchaseDataMy(String jsonStr) throws JSONException {
        super(jsonStr);
    }
}

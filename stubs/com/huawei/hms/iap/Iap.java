/*
 * Stand-in for Huawei IAP (HMS Core in-app purchases, not served here): the IapClient of an activity.
 * The stand-in store sells nothing and this device owns nothing: product and purchase queries answer empty lists;
 * each request is logged.
 */
package com.huawei.hms.iap;

import android.app.Activity;
import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;

import java.util.ArrayList;

public class Iap {
    private static final String TAG = "Iap(stand-in)";

    public static IapClient getIapClient(Activity activity) {
        return new IapClient() {
            @Override
            public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
                Log.d(TAG, "obtainProductInfo type " + req.getPriceType() + " " + req.getProductIds());
                return new Task<>(new ProductInfoResult(new ArrayList<>()), null);
            }

            @Override
            public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
                Log.d(TAG, "obtainOwnedPurchases type " + req.getPriceType());
                return new Task<>(new OwnedPurchasesResult(new ArrayList<>()), null);
            }
        };
    }
}

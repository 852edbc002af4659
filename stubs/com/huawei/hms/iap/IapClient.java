/*
 * Stand-in for Huawei IAP's IapClient: product and owned-purchase queries (see Iap).
 */
package com.huawei.hms.iap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;

public interface IapClient {
    /**
     * Type 1, non-consumable, is absent here; HMS defines it.
     */
    interface PriceType {
        int IN_APP_CONSUMABLE = 0;
        int IN_APP_SUBSCRIPTION = 2;
    }

    Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req);

    Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req);
}

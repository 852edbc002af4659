/*
 * Queries Huawei in-app purchases through the HMS Iap client and hands the results to the SDK's
 * Google-style callbacks. Product queries convert each Huawei ProductInfo to a SkuDetails via
 * HuaweiToGoogleHelper, and the ProductDetails overload wraps the SkuDetails callback to map that
 * list once more. Subscription queries parse each owned-purchase JSON string into
 * InAppPurchaseDataMy. Results arrive asynchronously through the task's success or failure
 * listener, and each query calls its listener once.
 */
package com.pn.sdk.huawei;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.pn.sdk.billing.IProductDetailsResponseListener;
import com.pn.sdk.billing.ISkuDetailsResponseListener;
import com.pn.sdk.billing.ProductDetails;
import com.pn.sdk.utils.PnLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 鸿蒙系统的华为内购：查询充值项、查询已购买的订阅
 */
public class HuaweiIAPHelper {
    private static final String TAG = "PnSDK HuaweiIAPHelper";
    /**
     * Lazily created shared instance; the class keeps no other state.
     */
    private static HuaweiIAPHelper mHuaweiIAPHelper;

    public static HuaweiIAPHelper getInstance() {
        if (mHuaweiIAPHelper == null) {
            mHuaweiIAPHelper = new HuaweiIAPHelper();
        }
        return mHuaweiIAPHelper;
    }

    public interface InAppPurchaseDataListener {
        void onResultListener(List<InAppPurchaseDataMy> purchaseDataList);
    }

    /**
     * 查询充值项，转为Google的SkuDetails；失败时回调空列表
     */
    public void queryWithProductsByIds(Activity activity, List<String> productIds, final ISkuDetailsResponseListener listener) {
        ProductInfoReq req = new ProductInfoReq();
        // The query is limited to the consumable price type, and every converted entry is tagged
        // INAPP below.
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        req.setProductIds(productIds);
        Iap.getIapClient(activity).obtainProductInfo(req).addOnSuccessListener(result -> {
            List<SkuDetails> skuDetailsList = new ArrayList<>();
            // An entry that fails conversion is logged and dropped, so the list can be shorter
            // than productIds.
            for (ProductInfo productInfo : result.getProductInfoList()) {
                try {
                    skuDetailsList.add(HuaweiToGoogleHelper.convertProductInfoToSkuDetails(productInfo, BillingClient.SkuType.INAPP));
                } catch (JSONException e) {
                    PnLog.e(TAG, "充值项转换失败: " + productInfo.getProductId());
                }
            }
            PnLog.d(TAG, "obtainProductInfo size: " + skuDetailsList.size());
            listener.onSkuDetailsResponse(skuDetailsList);
        }).addOnFailureListener(e -> {
            PnLog.e_out(TAG, "华为查询充值项失败: " + e);
            // Failure yields an empty list, not null, so callers cannot tell a failed query from
            // one that found nothing.
            listener.onSkuDetailsResponse(new ArrayList<SkuDetails>());
        });
    }

    /**
     * Adapter overload: runs the SkuDetails query and wraps each result as ProductDetails; the
     * inner list is never null here, so this callback never gets null.
     */
    public void queryWithProductsByIds(Activity activity, List<String> productIds, final IProductDetailsResponseListener listener) {
        queryWithProductsByIds(activity, productIds, new ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List<SkuDetails> skuDetailsList) {
                listener.onPnProductDetailsResponse(ProductDetails.fromSkuDetails(skuDetailsList));
            }
        });
    }

    /**
     * 查询已购买的订阅（含不在服务期的）；失败时回调null
     */
    public void obtainOwnedSubscriptionPurchases(Activity activity, final InAppPurchaseDataListener listener) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // Subscription price type only; consumable purchases are not included.
        req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        Iap.getIapClient(activity).obtainOwnedPurchases(req).addOnSuccessListener(result -> {
            List<InAppPurchaseDataMy> list = new ArrayList<>();
            // The data list may be absent, which yields an empty list.
            if (result.getInAppPurchaseDataList() != null) {
                for (String json : result.getInAppPurchaseDataList()) {
                    try {
                        list.add(new InAppPurchaseDataMy(json));
                    } catch (JSONException e) {
                        PnLog.e(TAG, "购买记录解析失败: " + json);
                    }
                }
            }
            PnLog.d(TAG, "obtainOwnedPurchases size: " + list.size());
            listener.onResultListener(list);
        }).addOnFailureListener(e -> {
            PnLog.e_out(TAG, "华为查询订阅失败: " + e);
            // Unlike the product query, failure passes null here, so callers can tell it from an
            // empty result.
            listener.onResultListener(null);
        });
    }
}

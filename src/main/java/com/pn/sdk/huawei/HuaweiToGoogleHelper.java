/*
 * Converts Huawei IAP entities into Google billing objects by writing their fields into a JSON
 * string under Google's field names and passing that to the Google constructor, so integrators
 * handle only Google types. The purchase converter catches JSON errors and returns null; the
 * product converter throws them to its caller.
 */
package com.pn.sdk.huawei;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.pn.sdk.utils.PnLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 华为的数据转为Google结算的数据，接入方统一使用Google的类
 */
public class HuaweiToGoogleHelper {
    private static final String TAG = "PnSDK HuaweiToGoogleHelper";

    /**
     * 转换失败返回null
     */
    public static Purchase convertInAppPurchaseDataToPurchase(InAppPurchaseData inAppPurchaseData) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", inAppPurchaseData.getOrderID());
            json.put("productId", inAppPurchaseData.getProductId());
            json.put("purchaseToken", inAppPurchaseData.getPurchaseToken());
            //华为与Google相同：0为已购买
            json.put("purchaseState", inAppPurchaseData.getPurchaseState());
            // The signature argument is an empty string, and only the four fields put above are
            // present in the JSON.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            PnLog.e(TAG, "convertInAppPurchaseDataToPurchase: " + e);
            return null;
        }
    }

    public static SkuDetails convertProductInfoToSkuDetails(ProductInfo productInfo, String type) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("productId", productInfo.getProductId());
        // The Google type comes from the caller; HuaweiIAPHelper passes INAPP.
        json.put("type", type);
        // price is the store's formatted display string, later returned by
        // ProductDetails.getDisplayPrice.
        json.put("price", productInfo.getPrice());
        // price_amount_micros feeds ProductDetails.getPrice, which divides it by one million.
        json.put("price_amount_micros", productInfo.getMicrosPrice());
        json.put("price_currency_code", productInfo.getCurrency());
        json.put("title", productInfo.getProductName());
        json.put("description", productInfo.getProductDesc());
        return new SkuDetails(json.toString());
    }
}

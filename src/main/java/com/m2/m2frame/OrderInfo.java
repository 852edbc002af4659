/*
 * Order data parsed from a JSON string and written back to JSON. payType and result can only be
 * set through setters.
 */
package com.m2.m2frame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单信息类
 */

public class OrderInfo {
    /**
     * 区服id
     */
    public String serverId = "";
    /**
     * 玩家id
     */
    public String userId = "";
    /**
     * 角色等级
     */
    public String roleLevel = "";
    /**
     * 透传参数
     */
    public String extendInfo = "";
    /**
     * 商品id
     */
    public String productId = "";
    /**
     * 支付方式
     */
    private String payType = "";
    /**
     * 支付结果
     */
    private String result = "";

    /**
     * optString yields "" for a missing key, so absent fields stay empty. If the string is not
     * valid JSON, the exception is printed and every field keeps its "" default. Keys are
     * case-sensitive: {"serverId":"3"} sets serverId to "3", but {"serverid":"3"} leaves it empty.
     */
    public OrderInfo(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            serverId = obj.optString("serverId");
            userId = obj.optString("userId");
            roleLevel = obj.optString("roleLevel");
            extendInfo = obj.optString("extendInfo");
            productId = obj.optString("productId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Writes all seven fields, including payType and result. Any JSONException is only printed,
     * and the object is still returned with whatever fields were put before the failure.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("serverId", serverId);
            obj.put("userId", userId);
            obj.put("roleLevel", roleLevel);
            obj.put("extendInfo", extendInfo);
            obj.put("productId", productId);
            obj.put("payType", payType);
            obj.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }
}

/*
 * Reads the jwt saved by PnSP and decodes its middle segment into a JSON payload. The account info
 * is always built from the raw token and that payload, which stays an empty object when there is
 * no token or it cannot be read.
 */
package com.pn.sdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.pn.sdk.bean.PnAccountInfo;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class PnJwtUtil {
    private static final String TAG = "PnSDK PnJwtUtil";

    /**
     * 解析保存的jwt的payload；没登录或解析失败时各字段为空
     */
    public static PnAccountInfo parseJwt() {
        String jwt = (String) PnSP.get("jwt", "");
        JSONObject payload = new JSONObject();
        String[] parts = jwt.split("\\.");
        // Only a token with exactly three dot-separated parts is decoded, e.g. "h.p.s" decodes
        // "p"; an empty token splits into one part and is skipped.
        if (!TextUtils.isEmpty(jwt) && parts.length == 3) {
            try {
                // The payload segment uses the URL-safe base64 alphabet without padding, as the
                // jwt standard defines; a decode or JSON error is logged and leaves the empty
                // payload in place.
                byte[] json = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                payload = new JSONObject(new String(json, StandardCharsets.UTF_8));
            } catch (Exception e) {
                PnLog.e(TAG, "parseJwt error: " + e);
            }
        }
        return new PnAccountInfo(jwt, payload);
    }
}

/*
 * Builds the argument Bundle for a page that opens a URL, packing the extra data as a JSON string
 * under "params".
 */
package com.pn.sdk.fragment;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Map;

public class PnFragmentParamsHelper {
    /**
     * 打开网页的参数：url和交给页面的数据（json）
     */
    public static Bundle getOpenUrlParams(String url, Map paramMap) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // A null map becomes the empty object "{}" so the page always gets parsable JSON.
        bundle.putString("params", paramMap == null ? "{}" : new JSONObject(paramMap).toString());
        return bundle;
    }
}

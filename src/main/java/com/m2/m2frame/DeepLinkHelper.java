/*
 * Captures a deep link from an incoming intent and hands it to the Lua side later. checkNewIntent
 * stores a small JSON string when the intent's URI path contains "/link", and clears it otherwise.
 * checkLink sends any pending string once through ChannelUtils under the name "checkDeepLink" and
 * then clears it, so the same link is never delivered twice.
 */
package com.m2.m2frame;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.m2.sdk.ChannelUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkHelper {
    private static final String TAG = "DeepLinkHelper";

    /**
     * Holder class: the instance is built on the first getInstance call, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    private static class DeepLinkHelperHolder {
        private static final DeepLinkHelper INSTANCE = new DeepLinkHelper();
    }

    private String linkJsonString;
    private DeepLinkHelper() {
        linkJsonString = "";
    }

    public static final DeepLinkHelper getInstance() {
        return DeepLinkHelperHolder.INSTANCE;
    }

    /**
     * Example: a URI with host game and path /link/invite gives
     * {"path":"/link/invite","host":"game"}. The type query parameter is only logged. Any intent
     * without such a link, including one with no data, clears an earlier link that was never sent.
     */
    public void checkNewIntent(final Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            String scheme = data.getScheme();
            String host = data.getHost();
            String path = data.getPath();
            String query = data.getQuery();

            String typeStr = data.getQueryParameter("type");
            Log.i(TAG, "scheme = " + scheme + ", host = " + host + ", path = " + path + ", query = " + query + ", type = " + typeStr);

            if (path.contains("/link")) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("path", path);
                    jsonObject.put("host", host);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                linkJsonString = jsonObject.toString();
                return;
            }
        }
        linkJsonString = "";
        Log.i(TAG, "no deep link intent");
    }

    public void checkLink() {
        if (!linkJsonString.equals("")) {
            respondLua(linkJsonString);
            linkJsonString = "";
        }
    }

    private void respondLua(String linkJsonString) {
        ChannelUtils.onExtenInterRespone("checkDeepLink", linkJsonString);
    }
}

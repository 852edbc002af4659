/*
 * Internal SDK layer between the game-facing PnSDK, PnMainActivity and the PN server. Requests are
 * form-encoded POSTs to server_url plus a path, sent on a new thread. The parsed JSON, or null on
 * any failure, is handed back on the main thread. Sign-in stores the returned jwt in PnSP, which
 * isSigned, signOut and openPage then read, and announces success with an app-local broadcast.
 * Permissions take two steps: requestPermissions stores the listener and the necessity flag on the
 * singleton, and onRequestPermissionsResult later uses them.
 */
package com.pn.sdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.pn.sdk.PnSDK;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.bean.PnAccountInfo;
import com.pn.sdk.billing.BillingManager;
import com.pn.sdk.permissions.IRequestPermissionsListener;
import com.pn.sdk.thirdHelper.DataHelper;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnJwtUtil;
import com.pn.sdk.utils.PnLog;
import com.pn.sdk.utils.PnSP;
import com.pn.sdk.utils.PnUtils;
import com.pn.sdk.wrappWebview.JsUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * SDK的内部接口：与PN服务器的通信、账号、页面和权限
 */
public class Api {
    private static final String TAG = "PnSDK Api";
    /**
     * Sent as sdkver by init. It stays empty until assigned.
     */
    public static String SDK_VER = "";
    /**
     * Request code used both by the first request in PnMainActivity and by the retry dialog.
     */
    public static final int REQUEST_PERMISSIONS = 1001;
    private static Api mApi;
    /**
     * Set by requestPermissions and read by onRequestPermissionsResult. A newer request overwrites
     * both fields, so only one permission flow can be pending at a time.
     */
    private IRequestPermissionsListener permissionsListener;
    private boolean permissionsNecessary;

    public interface Callback {
        /**
         * 服务器的回复，网络失败时为null；在主线程回调
         */
        void onResult(JSONObject result);
    }

    /**
     * Created lazily on the first call, with no locking.
     */
    public static Api getInstance() {
        if (mApi == null) {
            mApi = new Api();
        }
        return mApi;
    }

    public static boolean isSigned() {
        // Signed in means a non-empty jwt is stored. The token is not checked for expiry here.
        return !TextUtils.isEmpty((String) PnSP.get("jwt", ""));
    }

    /**
     * 初始化：向PN服务器上报启动
     */
    public void init(Activity activity) {
        // Each value comes from PnSP and defaults to "" when missing. For example, with no stored
        // guid the body carries guid= with an empty value.
        Map<String, String> params = new HashMap<>();
        for (String key : new String[]{"appid", "channel", "langid", "guid", "deviceid"}) {
            params.put(key, (String) PnSP.get(key, ""));
        }
        params.put("sdkver", SDK_VER);
        // The result is only logged. A null result, meaning a network failure, is not retried.
        request("/init", params, result -> PnLog.d_out(TAG, "init完成: " + result));
    }

    /**
     * 登录或绑定：从服务器取得jwt，保存后通知游戏
     */
    public void signIn(Activity activity, String path, Map<String, String> params, Runnable onSigned) {
        // A missing or empty jwt counts as failure. A null result shows "network error", and
        // otherwise the server's msg field is shown. The message appears in a toast, and onSigned
        // does not run.
        request(path, params, result -> {
            String jwt = result == null ? "" : result.optString("jwt");
            if (TextUtils.isEmpty(jwt)) {
                String msg = result == null ? "network error" : result.optString("msg");
                PnLog.e_out(TAG, path + " 失败: " + msg);
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                return;
            }
            // The jwt is saved before passportNotify, so listeners that read it through PnJwtUtil
            // see the new account.
            PnSP.put("jwt", jwt);
            PnLog.d_out(TAG, "登录成功，uid: " + PnJwtUtil.parseJwt().getUid());
            passportNotify(activity);
            if (onSigned != null) {
                onSigned.run();
            }
        });
    }

    private void passportNotify(Activity activity) {
        DataHelper.didSignIn(activity);
        // setPackage restricts the broadcast to receivers in this app's own package.
        Intent intent = new Intent(PnSDK.ACTION_SDK_PASSPORT);
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        PnApplication.mPnApplication.sendBroadcast(intent);
    }

    /**
     * 静默登录：已有账号直接通知游戏，否则用设备guid游客登录
     */
    public void muteSignIn(Activity activity) {
        // With a stored jwt, no request is made. Otherwise a guest sign-in with the device guid
        // goes to /signin, with no follow-up callback.
        if (isSigned()) {
            passportNotify(activity);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("guid", PnUtils.getGuid());
            signIn(activity, "/signin", params, null);
        }
    }

    public void signOut(Activity activity) {
        // parseJwt runs before the token is removed, so the uid being signed out is what gets
        // logged. Only the jwt and the privateAntiAStatus cache entry are cleared. No server call
        // or broadcast is made.
        PnLog.d(TAG, "signOut uid: " + PnJwtUtil.parseJwt().getUid());
        PnSP.remove("jwt");
        PnApplication.tempCache.remove("privateAntiAStatus");
    }

    public void navigate(Activity activity, String page, String srvid, String nickname, String version, Map extraMap) {
        // extraMap is copied, so the caller's map is not changed. srvid, nickname and version
        // overwrite any keys of the same name from it.
        Map<String, Object> params = extraMap == null ? new HashMap<>() : new HashMap<String, Object>(extraMap);
        params.put("srvid", srvid);
        params.put("nickname", nickname);
        params.put("version", version);
        openPage(activity, page, params);
    }

    public void navigate(Activity activity, String page, String name, Map extraMap) {
        Map<String, Object> params = extraMap == null ? new HashMap<>() : new HashMap<String, Object>(extraMap);
        params.put("name", name);
        openPage(activity, page, params);
    }

    public void appReview(Activity activity, String page, String srvid, String nickname, String version, Map extraMap) {
        // Identical to navigate. The review page is just another page name.
        navigate(activity, page, srvid, nickname, version, extraMap);
    }

    /**
     * 在PnMainActivity中打开pages下的页面，页面数据带上当前账号
     */
    private void openPage(Activity activity, String page, Map<String, Object> params) {
        // uid and guest overwrite any keys of the same name in params. The URL is PAGES + page +
        // ".html", so page "account" opens .../pages/account.html.
        PnAccountInfo account = PnJwtUtil.parseJwt();
        params.put("uid", account.getUid());
        params.put("guest", account.getGuest());
        PnSDK.showWebContent(activity, PnMainActivity.PAGES + page + ".html", params);
    }

    /**
     * Each call creates a new BillingManager, and with it a new BillingClient, passing null as the
     * listener.
     */
    public void payment(Activity activity, String productid, String srvid, String nonce, Map extraMap) { new BillingManager(activity, null).purchase(productid, srvid, nonce, extraMap); }

    /**
     * Replays unconsumed purchases through a fresh BillingManager.
     */
    public static void onRePurchases(Activity activity) { new BillingManager(activity, null).rePurchases(); }

    /**
     * 申请权限：已全部拥有时直接成功，否则由PnMainActivity申请
     */
    public void requestPermissions(Activity activity, IRequestPermissionsListener listener, String from, boolean isNecessary, String... permissions) {
        // Only permissions not yet granted are requested. For example, asking for CAMERA and
        // RECORD_AUDIO when CAMERA is already granted launches PnMainActivity with RECORD_AUDIO
        // alone. When nothing is missing, onSuccess runs at once and the stored listener is left
        // as it was.
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        PnLog.d(TAG, "requestPermissions from " + from + ", 未拥有: " + denied);
        if (denied.isEmpty()) {
            listener.onSuccess();
            return;
        }
        permissionsListener = listener;
        permissionsNecessary = isNecessary;
        Intent intent = new Intent(activity, PnMainActivity.class);
        intent.putExtra("type", "permissions");
        intent.putExtra("permissions", denied.toArray(new String[0]));
        // PnMainActivity is started from the caller's Activity and later reports back through
        // onRequestPermissionsResult.
        activity.startActivity(intent);
    }

    /**
     * PnMainActivity的权限申请结果（数组为空表示申请被中断）。被拒绝且不再询问的权限记为禁止；必要权限未被禁止时说明后重新申请
     */
    public void onRequestPermissionsResult(Activity activity, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        // grantResults[i] belongs to permissions[i]. A denial for which the system no longer shows
        // a rationale is recorded as prohibit_<permission>, marking a permission the user chose
        // not to be asked about again.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    PnSP.put("prohibit_" + permissions[i], true);
                }
            }
        }
        PnLog.d(TAG, "onRequestPermissionsResult 被拒绝: " + denied);
        // Only the first denied permission decides whether to retry. If the request is necessary
        // and that permission is not prohibited, a non-cancelable dialog asks again for all denied
        // permissions with the same request code. PnMainActivity stays open for the next result.
        if (!denied.isEmpty() && permissionsNecessary && !isProhibitPermission(denied.get(0))) {
            JSONObject text = PnUtils.getTranslateText();
            new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setMessage(text.optString("permission_necessary"))
                    .setPositiveButton(text.optString("retry"), (dialog, which) ->
                            activity.requestPermissions(denied.toArray(new String[0]), REQUEST_PERMISSIONS))
                    .show();
            return;
        }
        // Otherwise PnMainActivity is closed and the listener is told the outcome. Success needs a
        // non-empty result with nothing denied, so an interrupted request with empty arrays counts
        // as failure.
        activity.finish();
        if (permissions.length > 0 && denied.isEmpty()) {
            permissionsListener.onSuccess();
        } else {
            permissionsListener.onFailed();
        }
    }

    /**
     * 权限是否已被用户禁止（拒绝且不再询问）
     */
    public boolean isProhibitPermission(String permission) {
        // Both conditions are needed. The stored flag stays true even after the user later grants
        // the permission in settings, so the live grant check clears the prohibition. The Boolean
        // cast relies on PnSP returning a Boolean for this key.
        return (Boolean) PnSP.get("prohibit_" + permission, false)
                && ContextCompat.checkSelfPermission(PnApplication.mPnApplication, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 在后台线程POST到PN服务器（配置server_url），结果回到主线程
     */
    public void request(String path, Map<String, String> params, Callback callback) {
        // server_url is read on the calling thread, and path is appended as it is. For example,
        // "/signin" gives server_url + "/signin".
        String url = PnConfigParameterUtil.getConfig("server_url") + path;
        new Thread(() -> {
            JSONObject result = null;
            try {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Keys are appended raw and only values are URL-encoded, so a value of "a b"
                    // becomes a+b. A null value becomes the string "null".
                    body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                // Status 400 and above reads the error stream, so a JSON error body still reaches
                // the callback. An empty or non-JSON body throws, which leaves result null.
                try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                    result = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                }
            } catch (Exception e) {
                PnLog.e_out(TAG, "request " + url + " 失败: " + e);
            }
            final JSONObject answer = result;
            // The callback runs once, on the main thread, with null for any failure caught above.
            JsUtils.executeMain(() -> callback.onResult(answer));
        }).start();
    }
}

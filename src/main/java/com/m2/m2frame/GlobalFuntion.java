/*
 * Static helpers for requesting pay data from the server, showing toasts, and calling optional ad
 * and avatar classes by reflection. Both pay methods send a form POST to
 * ChannelAndroid.getPaydataUrl and return either the server's "reslut" field or the raw body. On
 * failure they fall back to "{}", and an exception also shows a toast. The reflective helpers look
 * classes up by name at runtime, so a missing class only prints a message.
 */
package com.m2.m2frame;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.m2.sdk.ChannelAndroid;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局使用的接口
 */
public class GlobalFuntion {
    /**
     * Looked up at runtime by both avatar helpers, which call its public static changeAvatar and
     * onActivityResult methods.
     */
    private static final String AVATAR_CLASS = "com.m2.m2mod.avatar.AvatarMod";

    /**
     * Posts the toast to the UI thread, so the helper can be called from any thread, such as the
     * pay requests after a failure.
     */
    private static void showTip(final String tip) {
        AppActivity.getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                Toast.makeText(AppActivity.getActivity(), tip,
                    Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the platform plus the whole pay info as JSON with each double quote escaped, e.g.
     * {"id":"7"} becomes {\"id\":\"7\"}. The request blocks, so it can't run on Android's main
     * thread. On HTTP 200, a body whose ret is 0 yields its "reslut" string; any other 200 body,
     * including non-JSON, is returned as is. A non-200 status or an exception returns "{}".
     */
    public static String getPayData(JSONObject payinfo) {
        // Process a form in Android.

        HttpPost post = new HttpPost(ChannelAndroid.getPaydataUrl);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("platform",
            "" + ChannelAndroid.getCurrentPlatform()));
        String data = payinfo.toString();
        data = data.replace("\"", "\\\"");
        params.add(new BasicNameValuePair("data", data));

        String reData = "{}";
        try {
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse res = httpClient.execute(post);

            if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                reData = EntityUtils.toString(res.getEntity());
                try {
                    JSONObject jsonData = new JSONObject(reData);
                    if (jsonData.getInt("ret") == 0) {
                        reData = jsonData.getString("reslut");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                System.out.println(reData);
            } else {
                System.out.println(
                    "Error Response" + res.getStatusLine().toString()
                );
            }
        } catch (Exception e) {
            showTip("网络信号弱，获取数据失败，请更换网络！");
            e.printStackTrace();
        }

        return reData;
    }

    /**
     * Sends fixed acctype and appv values along with the orderid, subject, money, body and params
     * fields of payinfo, each as its own form field. If a field is missing, the JSONException
     * stops the remaining fields from being added, but the request is still sent with those added
     * so far. The response is handled as in getPayData.
     */
    public static String getPayDataNew(JSONObject payinfo) {
        // Process a form in Android.
        HttpPost post = new HttpPost(ChannelAndroid.getPaydataUrl);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        try {
            params.add(new BasicNameValuePair("platform",
                "" + ChannelAndroid.getCurrentPlatform()));
            params.add(new BasicNameValuePair("acctype", "zFbApp"));
            params.add(new BasicNameValuePair("appv", "taptap"));
            params.add(
                new BasicNameValuePair("orderid", payinfo.getString("orderid"))
            );
            params.add(
                new BasicNameValuePair("subject", payinfo.getString("subject"))
            );
            params.add(
                new BasicNameValuePair("money", payinfo.getString("money"))
            );
            params.add(
                new BasicNameValuePair("body", payinfo.getString("body"))
            );
            params.add(
                new BasicNameValuePair("params", payinfo.getString("params"))
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String reData = "{}";
        try {
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpResponse res = httpClient.execute(post);

            if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                reData = EntityUtils.toString(res.getEntity());
                try {
                    JSONObject jsonData = new JSONObject(reData);
                    if (jsonData.getInt("ret") == 0) {
                        reData = jsonData.getString("reslut");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                System.out.println(reData);
            } else {
                System.out.println(
                    "Error Response" + res.getStatusLine().toString()
                );
            }
        } catch (Exception e) {
            showTip("网络信号弱，获取数据失败，请更换网络！");
            e.printStackTrace();
        }

        return reData;
    }

    /**
     * Calls the static MainAdUtils.showVideo(String) by reflection when that class is present. If
     * the class is absent, only a message is printed; any other failure, including an exception
     * thrown by the call itself, is printed as a stack trace.
     */
    static void showVideo(String itemid) {
        try {
            Class cUtils =
                Class.forName("com.m2.m2frame.MainAdUtils");
            Method mShowVideo =
                cUtils.getMethod(
                    "showVideo", String.class);
            mShowVideo.invoke(null, itemid);
        } catch (java.lang.ClassNotFoundException f) {
            System.out.println("MainAdUtils类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Calls a public static no-argument method of MainAdUtils by name, e.g. mainAdReflectCall("x")
     * runs MainAdUtils.x(). A missing method throws NoSuchMethodException, which is caught and
     * printed.
     */
    static void mainAdReflectCall(String method) {
        try {
            Class cUtils =
                Class.forName("com.m2.m2frame.MainAdUtils");
            Method mMethod =
                cUtils.getMethod(method);
            mMethod.invoke(null);
        } catch (java.lang.ClassNotFoundException f) {
            System.out.println("MainAdUtils类没有找到");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a proxy that implements PhotoCallBack and routes every call on it to
     * invocationHandler, then passes the proxy with the activity to AvatarMod.changeAvatar.
     * Proxy.newProxyInstance requires PhotoCallBack to be an interface. If either class is
     * missing, the same message is printed.
     */
    public static void avatar_changeAvatar(Activity activity, InvocationHandler invocationHandler) {
        try {

            Class cls = Class.forName("com.m2.m2mod.avatar.PhotoCallBack");
            Object dynamicProxy = Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls},invocationHandler);


            Class cUtils = Class.forName(AVATAR_CLASS);
            Method mChangeAvatar = cUtils.getMethod("changeAvatar", Activity.class, cls);
            mChangeAvatar.invoke(null,activity,dynamicProxy);

        } catch (ClassNotFoundException f) {
            System.out.println("avatar class not found");
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards activity results to AvatarMod.onActivityResult, matching its parameters as two
     * primitive ints. Without that class it prints a message and returns.
     */
    public static void avatar_onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Class cUtils = Class.forName(AVATAR_CLASS);
            Method mOnActivityResult = cUtils.getMethod("onActivityResult", android.app.Activity.class,  int.class, int.class, Intent.class);
            mOnActivityResult.invoke(null,activity,requestCode,resultCode,data);
        } catch (java.lang.ClassNotFoundException f) {
            System.out.println("com.m2.m2mod.avatar.AvatarMod not found");
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }
}

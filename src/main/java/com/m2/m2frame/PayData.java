/*
 * Posts payment requests to the server at ChannelAndroid.getPaydataUrl and reports the outcome
 * through a PayDataCallBack. Each of the three public methods builds a form-encoded POST body from
 * a JSONObject in its own way. It then queues the blocking HTTP call onto the Cocos2d-x GL thread
 * and calls cb.getPayDataResult on that same thread. On a reply it passes PAYDATA_SUCCESS with the
 * reply text, or PAYDATA_FAIL with a status line or exception text. A caught exception also shows
 * a short network-failure toast on the UI thread through showTip, and when no GL view exists
 * nothing is sent and the callback is never called.
 */
package com.m2.m2frame;

import android.widget.Toast;

import com.m2.sdk.ChannelAndroid;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class PayData {
    /**
     * Result codes passed as the first argument of PayDataCallBack.getPayDataResult; they match
     * the 0 and 1 values described on that interface.
     */
    public static final int PAYDATA_SUCCESS = 0;
    public static final int PAYDATA_FAIL = 1;

    /**
     * A Toast has to be created on the UI thread, so the message is posted there, because the
     * callers run on the GL thread.
     */
    private static void showTip(final String tip) {
        AppActivity.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.getActivity(), tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the whole jsonObj as one escaped string in the "data" field, together with the
     * platform id.
     */
    public static void getPayData(final JSONObject jsonObj, final PayDataCallBack cb) {
        Cocos2dxGLSurfaceView gLView = Cocos2dxGLSurfaceView.getInstance();
        if (null != gLView) {
            // queueEvent moves the network call onto the GL render thread, so the caller returns
            // at once and the callback arrives later on that GL thread.
            gLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    HttpPost request = new HttpPost(ChannelAndroid.getPaydataUrl);

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // Prefixing with an empty string turns whatever getCurrentPlatform returns
                    // into its string form.
                    params.add(new BasicNameValuePair("platform", "" + ChannelAndroid.getCurrentPlatform()));
                    String data = jsonObj.toString();
                    // Each double quote gets a backslash in front of it before form encoding, so
                    // {"id":1} is sent as {\"id\":1}.
                    data = data.replace("\"", "\\\"");
                    params.add(new BasicNameValuePair("data", data));
                    try {
                        request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpResponse response = httpClient.execute(request);
                        // Only HTTP 200 counts as a reply; any other status goes to the else
                        // branch with the status line as the message.
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            String strResult = EntityUtils.toString(response.getEntity());
                            try {
                                // If the body is JSON with ret equal to 0, the message becomes the
                                // string under "reslut". With any other ret, or a body that isn't
                                // JSON, the raw body is passed on unchanged and is still reported
                                // as PAYDATA_SUCCESS.
                                JSONObject retObj = new JSONObject(strResult);
                                int ret = retObj.getInt("ret");
                                if (0 == ret) {
                                    strResult = retObj.getString("reslut");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            System.out.println(strResult);
                            cb.getPayDataResult(PAYDATA_SUCCESS,strResult);
                        } else {
                            System.out.println("Error Response" + response.getStatusLine().toString());
                            cb.getPayDataResult(PAYDATA_FAIL,response.getStatusLine().toString());
                        }

                    } catch (Exception e) {
                        // Any exception thrown while encoding, sending or reading the reply ends
                        // here: first the toast, then PAYDATA_FAIL with the exception text.
                        showTip("网络信号弱，获取数据失败，请更换网络！");
                        cb.getPayDataResult(PAYDATA_FAIL,e.toString());
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * Unlike getPayData, this sends the order fields as separate form parameters with fixed
     * acctype and appv values, and expects jsonObj to hold orderid, subject, money, body and
     * params.
     */
    public static void getPayDataNew(final JSONObject jsonObj, final PayDataCallBack cb) {
        Cocos2dxGLSurfaceView gLView = Cocos2dxGLSurfaceView.getInstance();
        if (null != gLView) {
            gLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    HttpPost request = new HttpPost(ChannelAndroid.getPaydataUrl);

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    try {
                        params.add(new BasicNameValuePair("platform", "" + ChannelAndroid.getCurrentPlatform()));
                        params.add(new BasicNameValuePair("acctype", "zFbApp"));
                        params.add(new BasicNameValuePair("appv", "taptap"));
                        // getString throws on the first missing key. The fields added before it
                        // stay in the list, and the request is still sent with only those.
                        params.add(new BasicNameValuePair("orderid", jsonObj.getString("orderid")));
                        params.add(new BasicNameValuePair("subject", jsonObj.getString("subject")));
                        params.add(new BasicNameValuePair("money", jsonObj.getString("money")));
                        params.add(new BasicNameValuePair("body", jsonObj.getString("body")));
                        params.add(new BasicNameValuePair("params", jsonObj.getString("params")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpResponse response = httpClient.execute(request);
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            String strResult = EntityUtils.toString(response.getEntity());
                            try {
                                JSONObject retObj = new JSONObject(strResult);
                                int ret = retObj.getInt("ret");
                                if (0 == ret) {
                                    strResult = retObj.getString("reslut");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            System.out.println(strResult);
                            cb.getPayDataResult(PAYDATA_SUCCESS,strResult);
                        } else {
                            System.out.println("Error Response" + response.getStatusLine().toString());
                            cb.getPayDataResult(PAYDATA_FAIL,response.getStatusLine().toString());
                        }

                    } catch (Exception e) {
                        showTip("网络信号弱，获取数据失败，请更换网络！");
                        cb.getPayDataResult(PAYDATA_FAIL,e.toString());
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Forwards seven fields taken from jsonObj without a platform field, and passes the reply body
     * to the callback without the ret/reslut unwrapping that the other two methods do.
     */
    public static void getWechatPayData(final JSONObject jsonObj, final PayDataCallBack cb) {
        Cocos2dxGLSurfaceView gLView = Cocos2dxGLSurfaceView.getInstance();
        if (null != gLView) {
            gLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    HttpPost request = new HttpPost(ChannelAndroid.getPaydataUrl);

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    try {
                        //支付参数，appid,body,orderid,money,attach,acctype,appv
                        params.add(new BasicNameValuePair("appid", jsonObj.getString("appid")));
                        params.add(new BasicNameValuePair("body", jsonObj.getString("body")));
                        params.add(new BasicNameValuePair("orderid", jsonObj.getString("orderid")));
                        params.add(new BasicNameValuePair("money", jsonObj.getString("money")));
                        params.add(new BasicNameValuePair("attach", jsonObj.getString("attach")));
                        params.add(new BasicNameValuePair("acctype", jsonObj.getString("acctype")));
                        params.add(new BasicNameValuePair("appv", jsonObj.getString("appv")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpResponse response = httpClient.execute(request);
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            String strResult = EntityUtils.toString(response.getEntity());
                            System.out.println(strResult);
                            cb.getPayDataResult(PAYDATA_SUCCESS,strResult);
                        } else {
                            System.out.println("Error Response" + response.getStatusLine().toString());
                            cb.getPayDataResult(PAYDATA_FAIL,response.getStatusLine().toString());
                        }

                    } catch (Exception e) {
                        showTip("网络信号弱，获取数据失败，请更换网络！");
                        cb.getPayDataResult(PAYDATA_FAIL,e.toString());
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}

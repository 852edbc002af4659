/*
 * Default channel implementation that the platform layer calls for login, payment, sharing and
 * activity lifecycle events. The constructor selects the MOTU platform in ChannelAndroid, and init
 * reports completion at once with an empty string. Nearly every other hook is empty or returns a
 * fixed value, so a subclass overrides only what its channel SDK needs. The class also holds uid,
 * session and uname through plain accessors, and offers a loading dialog that showLoading and
 * hideLoading share through one field.
 */
package com.m2.m2frame;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.m2.sdk.ChannelAndroid;
import com.m2.sdk.ChannelUtils;

public class ChannelBase {

    /**
     * Completion hook taken by the two-argument activityCreate; nothing in this class invokes it.
     */
    interface InitCallback {
        void onFinish();
    }

    /**
     * Login state, changed only through the setters below; this class never fills these fields
     * itself.
     */
    private String uid;
    private String session;
    private String uname;
    /**
     * Holds the dialog from the latest showLoading call, or null once hideLoading has run.
     */
    private ProgressDialog progressDialog;

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    /**
     * Selects the MOTU channel in ChannelAndroid as soon as the object is built. A subclass
     * constructor runs after this one, so it can select another channel.
     */
    public ChannelBase() {
        ChannelAndroid.setPlatform(ChannelAndroid.CHANNEL_ANDROID_MOTU);
    }

    /**
     * Reports initialization as finished right away with an empty payload, because this default
     * has no SDK to start.
     */
    public void init(String initJsonInfo) {
        ChannelUtils.onInitedRespone("");
    }

    public void requestReview() {
    }

    public void userCenter() {

    }

    public static void addObbSearchPath() {

    }
    public static void enterUncompObb() {
    }

    public boolean checkNetwork() {
        return false;
    }

    public void login(String loginJsonInfo) {
    }

    public void logout(String loginJsonInfo) {
    }

    public boolean getHasinit() {
        return false;
    }

    public void share(String sharInfo) {
    }

    public void pay(String payJsonInfo) {
    }

    public void platformExit() {
    }

    // extra interface
    public void extenInter(String name, String param) {
    }

    /**
     * Returns false, so by default this class asks for no init callback.
     */
    public boolean useInitCallback() {
        return false;
    }

    public void activityCreate(Bundle savedInstanceState) {

    }

    public void activityCreate(Bundle savedInstanceState, InitCallback callback) {

    }

    public void activityStop() {
    }

    public void activityOnReStart() {

    }

    public void activityOnStart() {
    }

    public void activityResume() {
    }

    public void saveInstanceState(Bundle outState) {
    }

    public void activityPause() {
    }

    public void activityWindowFocusChanged(boolean hasFocus) {

    }

    public void activityDestory() {
    }

    public void onNewIntent(Intent intent) {

    }

    public boolean activityExist() {

        return false;
    }

    public void activityConfigurationChanged(Configuration newConfig) {

    }

    public boolean activityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Only raises the isRequestPermissionsResult flag on AppActivity; it requests no permission
     * itself.
     */
    public void activityRequestPermissions() {

        AppActivity.getActivity().isRequestPermissionsResult = true;
    }

    /**
     * Handles the back key by delegating to showTips on ChannelUtils.actionActivity.
     */
    public void keybackActivity() {
        ChannelUtils.actionActivity.showTips();
    }

    /**
     * Shows an indeterminate dialog the user can't cancel, so it stays up until hideLoading is
     * called. Like any dialog, it must be shown from the UI thread. The field keeps only the
     * latest dialog, so pair each call with exactly one hideLoading.
     */
    protected void showLoading() {
        progressDialog = new ProgressDialog(ChannelUtils.getActivity());
        progressDialog.setMessage("正在加载...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Same as showLoading() but shows the caller's message instead of the default text.
     */
    protected void showLoading(String message) {
        progressDialog = new ProgressDialog(ChannelUtils.getActivity());
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    /**
     * Checks for null and clears the field, so a second call does nothing.
     */
    protected void hideLoading() {
        if( progressDialog != null ) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
};

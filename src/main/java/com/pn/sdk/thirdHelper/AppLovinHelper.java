/*
 * Manages one AppLovin MAX rewarded ad: the singleton's constructor creates the ad for the
 * configured unit, registers itself as listener and starts loading. showAd shows it when ready and
 * otherwise only reloads; after the ad is hidden or fails to display, it reloads so a next ad is
 * ready. When the user earns the reward, the label and amount are broadcast to this app's own
 * package.
 */
package com.pn.sdk.thirdHelper;

import android.app.Activity;
import android.content.Intent;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.pn.sdk.PnSDK;
import com.pn.sdk.application.PnApplication;
import com.pn.sdk.utils.PnConfigParameterUtil;
import com.pn.sdk.utils.PnLog;

/**
 * AppLovin激励广告：创建时预加载，看完广告发放奖励广播(PnSDK.ACTION_AD_REWARDS)
 */
public class AppLovinHelper implements MaxRewardedAdListener {
    private static final String TAG = "PnSDK AppLovinHelper";
    /**
     * Built by the first getInstance call; that call's activity is the one the ad is created with.
     */
    private static AppLovinHelper mInstance;
    private final MaxRewardedAd rewardedAd;

    private AppLovinHelper(Activity activity) {
        // An unset key yields an empty unit id, which is passed on as is.
        String adUnitId = PnConfigParameterUtil.getConfig("applovin_ad_unit_id");
        PnLog.d(TAG, "激励广告位: " + adUnitId);
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        // The listener is set before loadAd so the load result reaches onAdLoaded or
        // onAdLoadFailed.
        rewardedAd.setListener(this);
        rewardedAd.loadAd();
    }

    public static synchronized AppLovinHelper getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new AppLovinHelper(activity);
        }
        return mInstance;
    }

    public void showAd() {
        if (rewardedAd.isReady()) {
            PnLog.d(TAG, "显示激励广告");
            rewardedAd.showAd();
        } else {
            PnLog.w(TAG, "激励广告还没有加载好，重新加载");
            rewardedAd.loadAd();
        }
    }

    /**
     * 打开AppLovin的调试页面
     */
    public void showDebugAd(Activity activity) {
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        PnLog.d(TAG, "激励广告加载完成: " + ad.getAdUnitId());
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // No retry on load failure; the next load starts only from showAd, a display failure or a
        // hidden ad.
        PnLog.e(TAG, "激励广告加载失败: " + adUnitId + " " + error.getCode() + " " + error.getMessage());
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        PnLog.d(TAG, "激励广告开始显示: " + ad.getAdUnitId());
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        PnLog.d(TAG, "激励广告被点击: " + ad.getAdUnitId());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        PnLog.e(TAG, "激励广告显示失败，重新加载: " + error.getCode() + " " + error.getMessage());
        rewardedAd.loadAd();
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        PnLog.d(TAG, "激励广告关闭，预加载下一个");
        rewardedAd.loadAd();
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        PnLog.d(TAG, "发放广告奖励: " + reward.getLabel() + " x" + reward.getAmount());
        Intent intent = new Intent(PnSDK.ACTION_AD_REWARDS);
        // setPackage limits the broadcast to this app's own receivers.
        intent.setPackage(PnApplication.mPnApplication.getPackageName());
        intent.putExtra("label", reward.getLabel());
        intent.putExtra("amount", reward.getAmount());
        PnApplication.mPnApplication.sendBroadcast(intent);
    }
}

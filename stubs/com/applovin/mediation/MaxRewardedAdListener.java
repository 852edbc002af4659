package com.applovin.mediation;

/** Stand-in for the AppLovin MAX rewarded ad listener (the members the stand-in calls). */
public interface MaxRewardedAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdHidden(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}

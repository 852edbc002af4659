package com.appsflyer;

/** Stand-in for the AppsFlyer GDPR consent. */
public class AppsFlyerConsent {
    final boolean dataUsage;
    final boolean adsPersonalization;

    private AppsFlyerConsent(boolean dataUsage, boolean adsPersonalization) {
        this.dataUsage = dataUsage;
        this.adsPersonalization = adsPersonalization;
    }

    public static AppsFlyerConsent forGDPRUser(boolean hasConsentForDataUsage, boolean hasConsentForAdsPersonalization) {
        return new AppsFlyerConsent(hasConsentForDataUsage, hasConsentForAdsPersonalization);
    }
}

package com.facebook;

/** Stand-in for the Facebook SDK (social share and app events; Facebook's app and servers are not here). */
public final class FacebookSdk {
    public static String getSdkVersion() {
        return "stand-in";
    }
}

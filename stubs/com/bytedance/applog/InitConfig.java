/*
 * The URI, IMEI, auto-track and play setters have empty bodies here, unlike the real InitConfig;
 * only the logger and log switch are kept.
 */
package com.bytedance.applog;

/** Stand-in for the Bytedance AppLog (Toutiao/Volcengine) set-up: keeps what it is given. */
public class InitConfig {
    final String appId;
    final String channel;
    ILogger logger;
    boolean logEnable;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setImeiEnable(boolean enable) {
    }

    public void setAutoTrackEnabled(boolean enable) {
    }

    public void setEnablePlay(boolean enable) {
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }
}

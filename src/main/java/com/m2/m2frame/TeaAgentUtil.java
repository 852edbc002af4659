/*
 * Provides one shared TeaAgentUtil whose methods do nothing and whose getChannel returns an empty
 * string, so callers can make these lifecycle and event calls with no effect. The instance is
 * created lazily through SingletonHolder on the first getInstance call.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

public class TeaAgentUtil {
    public static TeaAgentUtil getInstance() {
        return TeaAgentUtil.SingletonHolder.INSTANCE;
    }

    static final String TAG = "TeaAgentUtil";

    TeaAgentUtil() {
    }

    public void onCreate(){}
    private void init() {
    }


    public void setUserUniqueId(String uniqueId){}

    public void onResume(Context context) {}

    public void onPause(Context context) {}

    public void onEvent(String s) {}

    /**
     * Always returns an empty string in this class.
     */
    public String getChannel(Context context) {
        return "";
    }

    public void onRequestPermissionsResult(Application app, int requestCode, @NonNull String[] permissions,
                                             @NonNull int[] grantResults) {}

    private static class SingletonHolder {
            private static final TeaAgentUtil INSTANCE = getInstance();

            private static TeaAgentUtil getInstance() {
                return new TeaAgentUtil();
            }
        }
    }

/*
 * Avatar result callback: doSuccess gets the cropped image's Base64 string; doError reports
 * failure.
 */
package com.m2.m2mod.avatar;

public interface PhotoCallBack {
    void doSuccess(String path);
    void doError();
}

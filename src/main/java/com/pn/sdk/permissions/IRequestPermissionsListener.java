/*
 * Callback for a permission request: onSuccess when granted, onFailed otherwise.
 */
package com.pn.sdk.permissions;

public interface IRequestPermissionsListener {
    void onSuccess();

    void onFailed();
}

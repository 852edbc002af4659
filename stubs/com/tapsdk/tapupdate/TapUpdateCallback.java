package com.tapsdk.tapupdate;

/** Stand-in for the TapTap update callback: the player declined the update. */
public interface TapUpdateCallback {
    void onCancel();
}

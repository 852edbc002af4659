/*
 * Stand-in for the Cocos2d-x engine's audio helpers: there is no engine audio here.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    public static void stopAllEffects() {
        Log.i("Cocos2dxHelper", "stopAllEffects");
    }

    public static void stopBackgroundMusic() {
        Log.i("Cocos2dxHelper", "stopBackgroundMusic");
    }
}

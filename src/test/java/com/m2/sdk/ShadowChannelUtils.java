/*
 * Replaces ChannelUtils' native methods under Robolectric, so that the game side's replies can be
 * checked. Each reply is turned into a "name:args" string, printed with a "[lua]" prefix and
 * appended to the static received list in call order. last(name) scans that list from the end for
 * the newest reply to one native call. The list is shared by every test, so tests clear it
 * themselves before use. nativeGetLuaTraceBack returns a fixed text.
 */
package com.m2.sdk;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays the Lua side: ChannelUtils' native methods print and record what the game receives.
 */
@Implements(ChannelUtils.class)
public class ShadowChannelUtils {
    /**
     * Static and never cleared here; callers clear it before use.
     */
    public static final List<String> received = new ArrayList<>();

    private static void lua(String call) {
        System.out.println("[lua] " + call);
        received.add(call);
    }

    /** the last reply of that native call ("name:args"), or null */
    public static String last(String name) {
        // Scanning backward makes the newest reply win when a call was made more than once.
        for (int i = received.size() - 1; i >= 0; i--) {
            // The ":" keeps one name from matching a longer one, e.g. "nativeSetChannel:" does not
            // match "nativeSetChannelParams:..."; the text after the colon is returned, so a
            // bindAccount reply gives "bindAccount:{...}".
            if (received.get(i).startsWith(name + ":")) return received.get(i).substring(name.length() + 1);
        }
        return null;
    }

    @Implementation protected static void nativeInitRespone(String s) { lua("nativeInitRespone:" + s); }
    @Implementation protected static void nativeLoginRespone(String s) { lua("nativeLoginRespone:" + s); }
    @Implementation protected static void nativeLogoutRespone(String s) { lua("nativeLogoutRespone:" + s); }
    @Implementation protected static void nativePayRespone(String s) { lua("nativePayRespone:" + s); }
    @Implementation protected static void nativeShareRespone(String s) { lua("nativeShareRespone:" + s); }
    /**
     * Type and payload are joined by a colon, so last() returns "type:payload".
     */
    @Implementation protected static void nativeExtenInterRespone(String type, String s) { lua("nativeExtenInterRespone:" + type + ":" + s); }
    @Implementation protected static void nativeSetPlatform(int p) { lua("nativeSetPlatform:" + p); }
    @Implementation protected static void nativeSetAssetsUpdateUrl(String s) { lua("nativeSetAssetsUpdateUrl:" + s); }
    @Implementation protected static void nativeSetAdId(String s) { lua("nativeSetAdId:" + s); }
    @Implementation protected static void nativeSetChannel(int i) { lua("nativeSetChannel:" + i); }
    @Implementation protected static void nativeSetChannelParams(int a, int b, int c, String u1, String u2, String u3) {
        // The six arguments are joined with commas in parameter order.
        lua("nativeSetChannelParams:" + a + "," + b + "," + c + "," + u1 + "," + u2 + "," + u3);
    }
    @Implementation protected static void nativeSetExtendFilePath(String s) { lua("nativeSetExtendFilePath:" + s); }
    @Implementation protected static String nativeGetLuaTraceBack() { return "stack traceback: (lua)"; }
}

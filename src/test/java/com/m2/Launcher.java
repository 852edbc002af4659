/*
 * Runs the whole login flow on Robolectric without a device: a local passport server is started,
 * the game activity is launched, and the PN screens it opens are driven through their PnSDKNative
 * bridge. The main looper is idled in real time so background replies can arrive. The test passes
 * once the Lua side receives a login reply.
 */
package com.m2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.m2.m2frame.AppActivity;
import com.m2.sdk.ChannelUtils;
import com.m2.sdk.ShadowChannelUtils;
import com.pn.passport.PnPassportServer;
import com.pn.sdk.activitys.PnMainActivity;
import com.pn.sdk.wrappWebview.JsApi;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric is the Android host, ShadowChannelUtils the Lua side (it prints what the game receives).
 * Launches AppActivity, then calls initChannel and login as the Lua side would; the player agrees to the terms
 * and signs in as a guest on the PN screens.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    public static void main(String[] args) {
        // Runs this class's tests through JUnit and turns the outcome into exit code 0 on success
        // or 1 on failure, so it can be started as a plain program.
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void run(long millis) throws InterruptedException {
        // Idles the main looper every 20 ms until the wall-clock time has passed, e.g. run(500)
        // idles about 25 times, giving server and network threads time to post their results.
        for (long end = System.nanoTime() + millis * 1000000; System.nanoTime() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** the player's tap on a PN screen */
    private static JsApi screen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so each call sees the next screen; null
        // means no PN screen was started.
        if (intent == null || !PnMainActivity.class.getName().equals(intent.getComponent().getClassName())) return null;
        Activity page = Robolectric.buildActivity(PnMainActivity.class, intent).setup().get();
        System.out.println("[screen] " + intent.getBundleExtra("bundle"));
        // Assumes the page's WebView is the first child of the content view and returns the object
        // registered under "PnSDKNative", i.e. what the page's JavaScript would call.
        return (JsApi) shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getJavascriptInterface("PnSDKNative");
    }

    @Test
    public void start() throws Exception {
        PnPassportServer.start();
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        run(500);
        JsApi terms = screen(game);
        // The terms screen may not appear, in which case there is nothing to agree to.
        if (terms != null) terms.agreeTerm();
        run(1000);

        System.out.println("[lua] -> ChannelUtils.initChannel");
        ChannelUtils.initChannel("{}");
        run(200);
        System.out.println("[lua] -> ChannelUtils.login");
        ChannelUtils.login("{}");
        run(200);
        // An empty account signs in as a guest with the device guid.
        screen(game).signIn("", "");
        // Polls up to 50 times 100 ms, about five seconds, for the login reply before failing.
        for (int i = 0; i < 50 && ShadowChannelUtils.last("nativeLoginRespone") == null; i++) run(100);
        if (ShadowChannelUtils.last("nativeLoginRespone") == null) throw new AssertionError("no login reply");
    }
}

/*
 * Robolectric tests for sharing. A JSON request sent through ChannelUtils.share opens Facebook's
 * share activity for result, and the outcome comes back to Lua as nativeShareRespone; PnSDK's
 * Instagram and file feeds start share intents. setUp writes a real 8×6 PNG to the cache
 * directory, and native graphics mode lets it decode as it would on a device. share() runs one
 * round trip, playing Facebook's answer by hand.
 */
package com.pn.sdk.thirdHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.share.widget.ShareDialog;
import com.m2.m2frame.AppActivity;
import com.m2.sdk.ChannelUtils;
import com.m2.sdk.ShadowChannelUtils;
import com.pn.sdk.PnSDK;
import com.pn.sdk.utils.PnUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Sharing to Facebook from Lua, Instagram and file feeds. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a file that is no image decodes to null, as on a device
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private AppActivity activity;
    private File png;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        // Drops activities started during setup, so the next-started queries see only the share's
        // intent.
        shadowOf(activity).clearNextStartedActivities();
        png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The 8×6 size lets the "photos 8x6" assert show that this very file was decoded.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Zeroed so a value left by an earlier test does not carry into this one.
        PnUtils.lastClick = 0;
    }

    /** shares through ChannelUtils, lets "Facebook" answer (unless facebookData is null), returns the reply Lua gets */
    private String share(String json, int facebookResult, Intent facebookData) {
        // Cleared so last() returns this share's reply, or null if none came.
        ShadowChannelUtils.received.clear();
        ChannelUtils.share(json);
        idle();
        if (facebookData != null) {
            // The Facebook step is skipped when facebookData is null, for shares expected never to
            // reach Facebook.
            Intent toFacebook = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("com.facebook.katana", toFacebook.getPackage());
            shadowOf(activity).receiveResult(toFacebook, facebookResult, facebookData);
            idle();
        }
        return ShadowChannelUtils.last("nativeShareRespone");
    }

    @Test
    public void linkAndImageSharesAnswerLuaWithFacebooksResult() {
        // RESULT_OK with a postId counts as shared: result "0".
        assertEquals("{\"result\":\"0\"}", share("{\"shareType\":\"link\",\"imageName\":\"\",\"webpage\":\"https://m2.example/invite\"}",
                Activity.RESULT_OK, new Intent().putExtra("postId", "p1")));
        // ShareDialog.shared records each share; for a link it holds the URL and the fixed quote
        // text.
        assertEquals("link https://m2.example/invite \"分享链接\"", ShareDialog.shared.get(ShareDialog.shared.size() - 1));

        String image = "{\"shareType\":\"image\",\"imageName\":\"" + png + "\"}";
        assertEquals("{\"result\":\"0\"}", share(image, Activity.RESULT_OK, new Intent()));
        assertEquals("photos 8x6", ShareDialog.shared.get(ShareDialog.shared.size() - 1));
        // cancelled, or an image that cannot be read: -1
        assertEquals("{\"result\":\"-1\"}", share(image, Activity.RESULT_CANCELED, new Intent()));
        // The unreadable file never reaches Facebook, so no answer is played and no activity is
        // started.
        assertEquals("{\"result\":\"-1\"}", share("{\"shareType\":\"image\",\"imageName\":\"/no/such.png\"}", 0, null));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // the reply reaches Lua on the GL thread, as every other reply does
        List<Runnable> gl = new ArrayList<>();
        // Once this view has been built, the reply is queued through queueEvent instead of being
        // delivered at once, so share returns null until the queued runnables run.
        new Cocos2dxGLSurfaceView() {
            @Override
            public void queueEvent(Runnable runnable) {
                gl.add(runnable);
            }
        };
        assertNull(share(image, Activity.RESULT_OK, new Intent()));
        gl.forEach(Runnable::run);
        assertEquals("{\"result\":\"0\"}", ShadowChannelUtils.last("nativeShareRespone"));
    }

    @Test
    public void instagramAndFileFeedsStartTheirShareIntents() {
        // Instagram gets an ACTION_SEND aimed at its package, with the bitmap attached as
        // EXTRA_STREAM.
        PnSDK.instagramFeedWithImage(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null);
        Intent instagram = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, instagram.getAction());
        assertEquals("com.instagram.android", instagram.getPackage());
        assertNotNull(instagram.getParcelableExtra(Intent.EXTRA_STREAM));

        PnSDK.feedWithFile(activity, png.getPath(), null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}

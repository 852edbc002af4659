/*
 * Drives the avatar change flow as seen from the game. avatar_changeAvatar shows a two-item sheet;
 * each choice starts an activity for result, and the test answers by calling
 * avatar_onActivityResult with the captured request code. A picked or captured image is then
 * passed to a uCrop crop, and after a successful crop the file at ChangeAvatarUtil's path comes
 * back to the handler as a base64 JPEG. The handler records every call made on it, and the calls
 * list is what the assertions read.
 */
package com.m2.m2mod.avatar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.m2.m2frame.AppActivity;
import com.m2.m2frame.GlobalFuntion;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    private final List<String> calls = new ArrayList<>();
    private final InvocationHandler handler = (proxy, method, args) -> {
        // Each call is recorded as its name, plus ":" and the first argument if there is one, so a
        // success looks like "doSuccess:<base64>".
        calls.add(method.getName() + (args == null ? "" : ":" + args[0]));
        // null is returned for every method, which fits callbacks that return nothing.
        return null;
    };
    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Drops launches made during setup, so the next started activity is one started by the
        // avatar flow.
        shadowOf(activity).clearNextStartedActivities();
        GlobalFuntion.avatar_changeAvatar(activity, handler);
        // The sheet is expected to be showing once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 拍照/相册选择 -> 启动对应界面，返回的请求码交回 avatar_onActivityResult */
    private IntentForResult pick(int position, String action) {
        ShadowAlertDialog sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 0 takes a photo and item 1 picks from the gallery.
        assertArrayEquals(new CharSequence[]{"拍照", "从相册选择"}, sheet.getItems());
        sheet.clickOnItem(position);
        // The captured request code is what the test later hands back as if the started screen had
        // answered.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        return started;
    }

    private IntentForResult nextCrop(Uri expectedInput) {
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop must start from the exact Uri that was picked or photographed.
        assertEquals(expectedInput, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        return crop;
    }

    @Test
    public void galleryPickIsCroppedAndReturnedAsSmallBase64Jpeg() throws Exception {
        IntentForResult picked = pick(1, Intent.ACTION_PICK);
        Uri image = Uri.parse("content://media/external/images/media/7");
        GlobalFuntion.avatar_onActivityResult(activity, picked.requestCode, Activity.RESULT_OK, new Intent().setData(image));
        IntentForResult crop = nextCrop(image);

        // 裁剪结果：一张 110x110 的噪点图（压缩前远大于 3K）
        cropped(110);
        // A cancelled crop must not reach the handler at all.
        GlobalFuntion.avatar_onActivityResult(activity, crop.requestCode, Activity.RESULT_CANCELED, new Intent());
        assertTrue(calls.isEmpty());
        // An OK result reads the file written by cropped() and reports it once through doSuccess.
        GlobalFuntion.avatar_onActivityResult(activity, crop.requestCode, Activity.RESULT_OK, new Intent());
        assertEquals(1, calls.size());
        assertSmallJpeg(calls.get(0));
        // 质量压到最低仍大于 3K 的大图：再按比例缩小宽高
        cropped(600);
        GlobalFuntion.avatar_onActivityResult(activity, crop.requestCode, Activity.RESULT_OK, new Intent());
        assertSmallJpeg(calls.get(1));
    }

    private static void cropped(int side) throws Exception {
        int[] pixels = new int[side * side];
        // A fixed seed gives the same noise on every run; random pixels compress poorly, so even
        // 110x110 at quality 100 is well over 3 KB.
        Random r = new Random(1);
        // Alpha is forced opaque; nextInt(0xffffff) gives RGB values from 0 to 0xfffffe.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | r.nextInt(0xffffff);
        // The image is written where the flow reads the crop result.
        try (FileOutputStream out = new FileOutputStream(ChangeAvatarUtil.getInstance().path)) {
            Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    private static void assertSmallJpeg(String call) {
        // Drops the "doSuccess:" prefix, 10 characters, before decoding.
        byte[] jpeg = Base64.decode(call.substring("doSuccess:".length()), Base64.DEFAULT);
        // FF D8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // Integer division counts whole KB, e.g. 4095 bytes gives 3 and passes while 4096 gives 4
        // and fails.
        assertTrue("compressed to 3K (whole KB): " + jpeg.length, jpeg.length / 1024 <= 3);
        // The bytes must also decode into a bitmap, not just have the right header.
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    @Test
    public void cameraPhotoIsCroppedOnlyWhenTaken() {
        IntentForResult camera = pick(0, MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture intent names the Uri the photo is written to, and the crop must later start
        // from that same Uri.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(photo);
        GlobalFuntion.avatar_onActivityResult(activity, camera.requestCode, Activity.RESULT_CANCELED, null);
        // A cancelled capture starts no crop.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        GlobalFuntion.avatar_onActivityResult(activity, camera.requestCode, Activity.RESULT_OK, null);
        nextCrop(photo);
    }

    @Test
    public void cameraBelowAndroid10WaitsForTheWritePermission() {
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to be API 28 through reflection; the finally block puts the real value back so
        // other tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            // With only read access granted, choosing the camera starts nothing.
            assertNull(shadowOf(activity).peekNextStartedActivityForResult());
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Once write access is granted too, reopening the sheet and choosing the camera starts
            // the capture.
            GlobalFuntion.avatar_changeAvatar(activity, handler);
            shadowOf(Looper.getMainLooper()).idle();
            pick(0, MediaStore.ACTION_IMAGE_CAPTURE);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}

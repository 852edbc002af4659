/*
 * Lets the user pick or shoot a photo, square-crop it and hand it back as a compressed JPEG
 * encoded in Base64. changeAvatar stores the PhotoCallBack and shows a two-item action sheet; each
 * item first checks the storage permission its path needs, requesting it through RxPermissions if
 * required, then starts the gallery or camera activity. The host activity must forward its
 * onActivityResult calls to the shared instance, which routes each result by request code: a
 * picked or captured image goes to UCrop, and the crop result is decoded, shrunk by compressBitmap
 * and passed to the callback. photoUri, file and path are instance fields carried across these
 * activity round trips.
 */
package com.m2.m2mod.avatar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;

import rx.functions.Action1;

public class ChangeAvatarUtil {

    /**
     * Distinct request codes, matched against requestCode in onActivityResult to tell camera,
     * gallery and crop results apart.
     */
    private static final int TAKE_PICTURE = 2020040200;
    private static final int RESULT_LOAD_IMAGE = 2020040201;
    private static final int CUT_PHOTO_REQUEST_CODE = 2020040202;

    /**
     * Camera output target, set by photo before the capture starts and read back in
     * onActivityResult when the capture succeeds.
     */
    public Uri photoUri;
    /**
     * Camera output file below Android Q; stays null when external storage is not mounted, which
     * makes onActivityResult skip the crop.
     */
    private File file;
    public PhotoCallBack callBack;
    /**
     * Absolute path of the crop output file, set by startPhotoZoom and decoded once the crop
     * result arrives.
     */
    public String path = "";

    private String TAG = ChangeAvatarUtil.class.getSimpleName();
    private static ChangeAvatarUtil mChangeAvatarUtil;

    /**
     * Lazily creates one shared instance, so the camera and crop state survives between starting
     * an activity and receiving its result.
     */
    public static ChangeAvatarUtil getInstance() {
        if (mChangeAvatarUtil == null) {
            mChangeAvatarUtil = new ChangeAvatarUtil();
        }
        return mChangeAvatarUtil;
    }

    private ChangeAvatarUtil() {

    }

    /**
     * Stores the callback, then shows the chooser on the UI thread, so this may be called from any
     * thread.
     */
    public void changeAvatar(Activity activity, PhotoCallBack callBack){
        this.callBack = callBack;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                comfireImgSelection(activity);
            }
        });
    }

    public void onResume() {

    }

    public void comfireImgSelection(Activity activity) {
        new AlertView(null, null, activity.getResources().getString(R.string.ldt_cancel), null,
                new String[]{activity.getResources().getString(R.string.ldt_useCamera), activity.getResources().getString(R.string.ldt_selectImage)},
                activity, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 1 is the second item (the ldt_selectImage label) and opens the gallery;
                // position 0 is the first item (ldt_useCamera) and opens the camera.
                if (position == 1) {
                    // The read permission is only checked below Android N; from N on the gallery
                    // picker is started directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !checkPermission(activity, READ_EXTERNAL_STORAGE)) {
                        startRequestrReadPermision(activity);
                    } else {
                        pickImage(activity);
                    }
                } else if (position == 0) {
                    // The write permission is only checked below Android Q, because from Q on the
                    // capture target is a MediaStore row rather than a file path.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !checkPermission(activity, WRITE_EXTERNAL_STORAGE)) {
                        startRequestPhotoPermision(activity);
                    } else {
                        photo(activity);
                    }
                }
            }
        }).show();
    }

    /**
     * On denial nothing happens below Android M; from M on, a permission that can still be asked
     * for gets a toast, and one blocked from further prompts gets the settings dialog.
     */
    private void startRequestrReadPermision(final Activity activity) {
        RxPermissions.getInstance(activity).request(READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    pickImage(activity);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean shouldTips = activity.shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE);
                        if (shouldTips) {
                            showToastShort(activity, activity.getResources().getString(R.string.ldt_permissionWarn));
                        } else {
                            checkShowWarnDialog(activity, getPermissionTips(activity, activity.getResources().getString(R.string.ldt_storage_permission)));
                        }
                    }
                }
            }
        });
    }

    private void pickImage(Activity activity) {
        // 跳转到图库选择图片
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            activity.startActivityForResult(photoPickerIntent, RESULT_LOAD_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same denial handling as the read request, but decided through isPermissionDoNotAsk, which
     * also re-checks the current grant state.
     */
    private void startRequestPhotoPermision(final Activity activity) {
        RxPermissions.getInstance(activity).request(WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    photo(activity);
                } else {
                    boolean doNotAsk = isPermissionDoNotAsk(activity, WRITE_EXTERNAL_STORAGE);
                    if (doNotAsk) {
                        String content = activity.getResources().getString(R.string.ldt_storage_permission);
                        checkShowWarnDialog(activity, getPermissionTips(activity, content));
                    } else {
                        showToastShort(activity, activity.getResources().getString(R.string.ldt_permissionWarn));
                    }
                }
            }
        });
    }

    /**
     * 权限未获取且不会再弹出系统申请框时返回 true（仅 Android 6.0 及以上）
     */
    private boolean isPermissionDoNotAsk(Activity activity, String permission) {
        // Below Android M this returns false, so startRequestPhotoPermision shows the toast
        // instead of the settings dialog.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !checkPermission(activity, permission) && !(activity.shouldShowRequestPermissionRationale(permission));
    }

    private String getPermissionTips(Activity activity, String... permission) {
        // Builds the header plus one bullet line per argument, e.g. one label L gives
        // "<header>\n·L".
        StringBuilder tips = new StringBuilder(activity.getResources().getString(R.string.ldt_open_permissions_tip));
        for (String str : permission) {
            tips.append("\n·").append(str);
        }
        return tips.toString();
    }

    private void showToastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 权限申请被拒绝的情况下，dialog展示，点击“确定”跳转到应用设置页
     */
    private void checkShowWarnDialog(final Activity activity, String strErrorTips) {
        // Intent for this app's system settings page, where a permission blocked from further
        // prompts can be granted by hand.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(strErrorTips).setNegativeButton(activity.getResources().getString(R.string.ldt_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showToastShort(activity, activity.getResources().getString(R.string.ldt_permissionWarn));
            }
        });

        // The confirm button is added only if some activity can handle the settings intent, so the
        // dialog never offers a dead action.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            builder.setPositiveButton(activity.getResources().getString(R.string.ldt_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    activity.startActivity(intent);
                }
            });
        }

        AlertDialog dialog = builder.create();
        // Not cancelable, so the user must press a button; cancel always ends in the warning
        // toast.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 检查权限
     * return true：已经获取权限
     * return false： 未获取权限
     */
    private boolean checkPermission(Activity activity, String permission) {
        //6.0才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The result is logged on every call, granted or not.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                Log.e("checkPermission", "PERMISSION_DENIED" + ContextCompat.checkSelfPermission(activity, permission));
                return false;
            }
            Log.e("checkPermission", "PERMISSION_GRANTED" + ContextCompat.checkSelfPermission(activity, permission));
            return true;
        }
        // Below Android M permissions are granted at install time, so this always reports granted.
        Log.e("checkPermission", "M以下" + ContextCompat.checkSelfPermission(activity, permission));
        return true;
    }

    /**
     * Any exception while preparing or starting the capture, including getUriForFile failing for
     * an authority with no matching FileProvider, is reported through callBack.doError.
     */
    public void photo(Activity activity) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From Android Q on, the photo is written into a new MediaStore row instead of a file
            // path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {// Android Q以上使用Media（作用域API）
                photoUri = createImageUri(activity);
            } else {
                //获取内存卡状态
                String storageState = Environment.getExternalStorageState();
                //拼接图片存储的目录路径
                String IMG_URI = Environment.getExternalStorageDirectory().getPath() + "/tempImage/";
                // Reset so a file from an earlier capture cannot pass the existence check in
                // onActivityResult.
                file = null;
                // 判断内存卡是否存在
                if (Environment.MEDIA_MOUNTED.equals(storageState)) {
                    File dir = new File(IMG_URI);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // 以当前毫秒值命名文件名称
                    String fileName = System.currentTimeMillis() + "";
                    file = new File(IMG_URI + fileName + ".JPEG");
                }
                if (file != null) {
                    // Android7.0及以上，不推荐直接使用文件路径
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From Android N on a content URI is built from the file; the authority is
                        // the package name plus ".changeavatar.fileProvider".
                        photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".changeavatar.fileProvider", file);
                    } else {
                        photoUri = Uri.fromFile(file);
                    }
                }
            }
            // Lets the camera app write the full-size image to photoUri instead of returning only
            // a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, TAKE_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.doError();
            }
        }
    }

    /**
     * Inserts an empty row into external media when storage is mounted, otherwise into internal
     * media, and returns the new row's URI.
     */
    private Uri createImageUri(Activity activity) {
        String status = Environment.getExternalStorageState();
        // 判断是否有SD卡
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    /**
     * Requests with other codes fall through the switch and are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // From Q on only photoUri is checked; below Q the capture counts only if the
                    // file actually exists on disk.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (photoUri != null) {
                            startPhotoZoom(activity, photoUri);
                        }
                    } else {
                        if (file != null && file.exists()) {
                            // 拿到图片的拍摄路径 读取图片
                            startPhotoZoom(activity, photoUri);
                        }
                    }
                }
                break;
            case RESULT_LOAD_IMAGE://获取的图片
                // For the gallery only data and its URI are checked, not resultCode.
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        startPhotoZoom(activity, uri);
                    } else {
                        Log.e(TAG, "uri is null");
                    }
                }
                break;
            case CUT_PHOTO_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // path is set by startPhotoZoom, so an empty path means no crop was
                        // started by this instance.
                        if (path != null && path.length() != 0) {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            // Base64.DEFAULT wraps its output with newlines, which are stripped
                            // here; an empty string means compressBitmap failed and becomes
                            // doError.
                            String base64str = compressBitmap(bitmap).replace("\n", "");
                            Log.d(TAG, "base64String: " + base64str);
                            if (callBack != null) {
                                if (base64str.isEmpty()) {
                                    callBack.doError();
                                } else {
                                    callBack.doSuccess(base64str);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Aims for a JPEG of about 3 KB, first by a binary search on quality, then by shrinking the
     * pixel size; returns "" if anything throws.
     */
    public String compressBitmap(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        try {
            float minc = 0;
            float maxc = 100;
            // 第一方法：二分查找压缩质量
            for (int i = 0; i < 6; i++) {
                // Six halvings when every result stays too large: quality 50, 25, 12, 6, 3, 1.
                options = (int) ((minc + maxc) / 2);
                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                if (i == 0) {
                    Log.d(TAG, "before compress image length is " + baos.toByteArray().length / 1024);
                    // On the first pass (quality 50) an image under 3072 bytes is returned
                    // unchanged in size.
                    if (baos.toByteArray().length / 1024 < 3) { // 图片小于3K的时候，直接返回不处理了
                        baos.flush();
                        baos.close();
                        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    }
                }
                // Integer division: a length of 3072 to 4095 bytes gives 3, which is neither below
                // 3 nor above it, so the loop stops there.
                if (baos.toByteArray().length < 9) {// 小于9字节时提高质量下限
                    minc = options;
                } else if (baos.toByteArray().length / 1024 > 3) { // 仍大于3K时降低质量上限
                    maxc = options;
                } else { // 不大于3K时结束循环
                    break;
                }
            }
            Log.d(TAG, "After first compressing size loop, image size = " + (baos.toByteArray().length / 1024));
            // A 3500-byte result gives 3, so it takes the scaling branch, but the while condition
            // 3 > 3 is false and the 3500 bytes are returned.
            if (baos.toByteArray().length / 1024 < 3) { // 通过第一方法压缩完毕后的图片小于3K，直接返回
                baos.flush();
                baos.close();
                return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            } else { // 第二方法：按比例缩小宽高来压缩
                float bitmapSize = baos.toByteArray().length;
                float tempSize = 3 * 1024;
                // Initial width and height, which the log reports when the scaling loop does not
                // run.
                float scaleSize = tempSize / bitmapSize;
                int w = (int) (image.getWidth() * Math.sqrt(scaleSize));
                int h = (int) (image.getHeight() * Math.sqrt(scaleSize));
                int tempLen = 0;
                // Each pass scales both sides by the square root of target/current bytes, so the
                // pixel area shrinks by that ratio, e.g. 12288 bytes gives ratio 0.25 and halves
                // each side.
                while (baos.toByteArray().length / 1024 > 3) {// 大小不再变化时停止
                    // Stops when a pass leaves the byte length unchanged, so the loop cannot
                    // repeat forever on the same size.
                    if (tempLen != baos.toByteArray().length) {
                        tempLen = baos.toByteArray().length;
                        double ratio = 1.0f * (3 * 1024) / baos.toByteArray().length;
                        w = (int) (image.getWidth() * Math.sqrt(ratio));
                        h = (int) (image.getHeight() * Math.sqrt(ratio));
                        // Scales the current image, so repeated passes keep shrinking it,
                        // re-encoding at the last quality from the search.
                        image = Bitmap.createScaledBitmap(image, w, h, true);
                        baos.reset();
                        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    } else {
                        break;
                    }
                }
                Log.d(TAG, "After compressing size loop, image size = " + baos.toByteArray().length / 1024);
                Log.d(TAG, "size.width = " + w + " size.height = " + h);
                baos.flush();
                baos.close();
                return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 裁剪 UCrop
     */
    private void startPhotoZoom(Activity activity, Uri uri) {
        try {
            // Fixed name in the cache directory, so each crop overwrites the last one.
            File file = new File(activity.getCacheDir(), "m2_crop_avatar.JPEG");
            path = file.getAbsolutePath();
            Uri destinationUri = Uri.fromFile(file);

            UCrop.Options options = new UCrop.Options();
            options.setCircleDimmedLayer(true);
            // Square crop of at most 110 by 110 pixels under a circular dim overlay; the result
            // returns with CUT_PHOTO_REQUEST_CODE.
            UCrop.of(uri, destinationUri)
                    .withAspectRatio(1, 1)
                    .withMaxResultSize(110, 110)
                    .withOptions(options)
                    .start(activity, CUT_PHOTO_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 读外部存储
    private static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    //写外部存储
    private static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

}

package com.m2.m2mod.avatar;

import android.app.Activity;
import android.content.Intent;

public class AvatarMod{
    /**
     * Starts changing the avatar from the given activity.
     * @param activity activity
     * @param callBack call back while choose content
     */
    public static void changeAvatar(Activity activity,PhotoCallBack callBack){
        // The callback is only reached if the host activity forwards its results through
        // onActivityResult below.
        ChangeAvatarUtil.getInstance().changeAvatar(activity,callBack);
    }
    /**
     * put as the first statement inside {@code Activity#onActivityResult}
     *
     * @param requestCode   param {@code requestCode} of {@code onActivityResult}
     * @param resultCode    param {@code resultCode} of {@code onActivityResult}
     * @param data          param {@code data} of {@code onActivityResult}
     * @param activity      activity receiving the result
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        ChangeAvatarUtil.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}

/*
 * Tests device helpers on a Robolectric AppActivity. Memory figures are planted through the shadow
 * ActivityManager and read back, together with the device level derived from them. The shadow
 * ConnectivityManager switches between Wi-Fi and no network to check the network status codes,
 * carrier names and the offline dialog. Installed-app lookups are checked for this package and for
 * an unknown one.
 */
package com.m2.m2frame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.m2.sdk.ChannelUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void memoryAndDeviceLevel() {
        Context context = Robolectric.buildActivity(AppActivity.class).setup().get();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Memory sizes are in bytes: 2000 MB total is 2097152000 and 500 MB available is
        // 524288000.
        mi.totalMem = 2000L * 1024 * 1024;
        mi.availMem = 500L * 1024 * 1024;
        shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(mi);
        assertEquals(mi.totalMem, DeviceInfo.getTotalMemory(context));
        assertEquals(mi.availMem, DeviceInfo.getAvailMemory(context));
        // 2000MB 及以下的内存为低端机，与 CPU 无关
        assertEquals(DeviceInfo.DEVICE_LEVEL_LOW, DeviceInfo.judgeDeviceLevel(context));
    }

    @Test
    public void networkStatusAndOfflineDialog() {
        Context context = Robolectric.buildActivity(AppActivity.class).setup().get();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network gives status 1 and carrier "WIFI".
        assertEquals(1, ChannelUtils.getNetStatus());
        assertEquals("WIFI", ChannelUtils.getNetCarrier());
        assertTrue(ChannelUtils.checkNetwork());

        // With no active network the status is 5, the carrier is the Chinese text for no network,
        // and checkNetwork also shows a dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(5, ChannelUtils.getNetStatus());
        assertEquals("无网络", ChannelUtils.getNetCarrier());
        assertFalse(ChannelUtils.checkNetwork());
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).isShowing());

        // Only the package's own name is known as installed; an unknown name gives false.
        assertTrue(ChannelUtils.isAppInstalled(context, context.getPackageName()));
        assertFalse(ChannelUtils.isAppInstalled(context, "com.example.none"));
    }
}

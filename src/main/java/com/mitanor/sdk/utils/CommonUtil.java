/*
 * Reads device facts from Android system services: OS release, network type, Bluetooth address and
 * per-SIM identifiers. Every reader returns null instead of throwing when a service, SIM or
 * permission is missing. Per-SIM readings pass a method reference through read, which asks slot
 * for the TelephonyManager of that slot. saveInfoToFile appends one JSON record per line to a file
 * named after its type, on the handler's thread.
 */
package com.mitanor.sdk.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.json.JSONObject;

import java.io.File;

/**
 * 设备信息，以及统计记录的本地缓存
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class CommonUtil {

    /** 统计记录所在目录（应用私有目录下），每种 type 一个文件，每行一条记录 */
    public static final String STATIC_DIR = "ums";

    // The context is not used; the value is the platform release string.
    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Null when there is no connectivity service or no active network; otherwise a name such
        // as "WIFI" or "MOBILE".
        return info == null ? null : info.getTypeName();
    }

    public static String getWifiMac(Context context) {
        return Device.tryGetWifiMac(context);
    }

    public static String getBluetoothMac(Context context) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter == null ? null : adapter.getAddress();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getImei(int slot, Context context) {
        return read(slot, context, TelephonyManager::getDeviceId);
    }

    public static String getImsi(int slot, Context context) {
        return read(slot, context, TelephonyManager::getSubscriberId);
    }

    public static String getLine1Number(int slot, Context context) {
        return read(slot, context, TelephonyManager::getLine1Number);
    }

    public static String getVoiceMailNumber(int slot, Context context) {
        return read(slot, context, TelephonyManager::getVoiceMailNumber);
    }

    public static String getSimSerialNumber(int slot, Context context) {
        return read(slot, context, TelephonyManager::getSimSerialNumber);
    }

    private interface SimReading {
        String read(TelephonyManager tm);
    }

    /** 卡槽 slot 的一项信息；没有这张卡或没有权限时为 null */
    private static String read(int slot, Context context, SimReading reading) {
        try {
            TelephonyManager tm = slot(slot, context);
            return tm == null ? null : reading.read(tm);
        } catch (Exception e) {
            return null;
        }
    }

    /** 卡槽 slot（0为卡1，1为卡2）对应的 TelephonyManager，没有这张卡时为 null */
    private static TelephonyManager slot(int slot, Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Per-subscription managers need API 24; below that, or with no service, only slot 0 gets
        // the default manager and other slots get null.
        if (tm == null || Build.VERSION.SDK_INT < 24) {
            return slot == 0 ? tm : null;
        }
        // With no active SIM in that slot this is null, and so is the result.
        SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
        return info == null ? null : tm.createForSubscriptionId(info.getSubscriptionId());
    }

    /**
     * 在 handler 的线程上把一条记录追加到 type 对应的文件
     */
    public static void saveInfoToFile(Handler handler, final String type, final JSONObject info, Context context) {
        // The path is built on the caller's thread, but the JSON is turned into text only when the
        // runnable runs, so changes made to info before then are written.
        final File dir = new File(context.getFilesDir(), STATIC_DIR);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Appends, so each call adds a line; the ums directory is created on the first
                // write.
                ZFile.writeString(new File(dir, type).getPath(), info.toString() + "\n", true);
            }
        });
    }
}

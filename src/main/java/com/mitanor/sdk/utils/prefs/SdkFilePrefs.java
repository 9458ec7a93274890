/*
 * Stores the last login method as a decimal string in a file on external storage, using the read,
 * write and directory helpers inherited from ZFile. init builds the directory path and must run
 * before the getter and setter; otherwise they use the bare default name as the path.
 */
package com.mitanor.sdk.utils.prefs;

import android.os.Environment;
import android.text.TextUtils;

import com.mitanor.sdk.utils.ZFile;

import java.io.File;

public class SdkFilePrefs extends ZFile {
    private static String SDK_PREFS_PATH;
    private static String LAST_LOGIN_METHOD_PATH = "LAST_LOGIN_METHOD";
    private static String LOGIN_RECORD_PATH = "LOGIN_RECORD_PATH";

    /**
     * Returns 0 when the read yields an empty or null string; for example, a stored "2" returns 2.
     * Non-numeric content throws NumberFormatException.
     */
    public static int getLastAccountLogin() {
        String method = readString(LAST_LOGIN_METHOD_PATH);
        return TextUtils.isEmpty(method) ? 0 : Integer.valueOf(method);
    }

    public static void init() {
        SDK_PREFS_PATH = Environment.getExternalStorageDirectory() + "/android/data/com.mitanor.sy" + "/com.mitanor.sy.prefs";
        LAST_LOGIN_METHOD_PATH = SDK_PREFS_PATH + File.separator + "lastlogin";
        ensureDir(SDK_PREFS_PATH);
    }

    public static void setLastLoginMethod(int type) {
        writeString(LAST_LOGIN_METHOD_PATH, String.valueOf(type));
    }
}

/*
 * Reads the zip comment of the installed APK file as a trimmed string.
 */
package com.mitanor.sdk.utils;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * 渠道信息：打包时写进APK注释的 "locType@locId"，读不到时返回空串
 */
public class PackerNg {

    public static String getMarket(Context context) {
        // try-with-resources closes the zip even when reading the comment fails.
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            // A missing APK or an unreadable zip gives "", the same as having no comment.
            return "";
        }
    }
}

/*
 * Small UTF-8 file helpers. readString and writeString report IO errors through ZLog instead of
 * throwing.
 */
package com.mitanor.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写
 */
public class ZFile {

    public static boolean ensureDir(String dirPath) {
        File dir = new File(dirPath);
        // True when the directory exists already or mkdirs creates it.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** 读出整个文件；文件不存在或读不了时返回null */
    public static String readString(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length at open time; the loop stops at end of file, and
            // only the bytes read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            ZLog.e("readString " + filePath, e);
            return null;
        }
    }

    /** 覆盖写入 */
    public static void writeString(String filePath, String content) {
        writeString(filePath, content, false);
    }

    public static void writeString(String filePath, String content, boolean append) {
        File file = new File(filePath);
        // A bare file name has no parent, so no directory is made for it.
        if (file.getParent() != null) {
            ensureDir(file.getParent());
        }
        // With append false the file is truncated first; a failed write leaves whatever was
        // already written.
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            ZLog.e("writeString " + filePath, e);
        }
    }
}

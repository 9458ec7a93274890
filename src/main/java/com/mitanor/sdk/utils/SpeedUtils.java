/*
 * Picks a native library from the speed type and copies it from the APK assets into a private
 * jniLibs directory unless it is already there. It then loads the library with System.load and
 * sets Speed.isLoadLibraryOk. For type 1, the 3D or 2D choice depends on isUnity, which scans the
 * app's lib directories for libunity.so.
 */
package com.mitanor.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.mitanor.sdk.SdkContext;
import com.ssup.gamespeed.Speed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SpeedUtils
{
  /**
   * Overwrites the file at path with the asset, 1 KB at a time; returns true only after both
   * streams are closed. A copy that fails leaves no file behind.
   */
  public static boolean copyFileFromAssets(Context context, String fileName, String path)
  {
    boolean copyIsFinish = false;
    File file = new File(path);
    try (InputStream is = context.getAssets().open(fileName))
    {
      file.createNewFile();
      try (FileOutputStream fos = new FileOutputStream(file))
      {
        byte[] temp = new byte[1024];
        int i = 0;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((i = is.read(temp)) > 0)
          fos.write(temp, 0, i);
      }
      copyIsFinish = true;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      if (!copyIsFinish)
        file.delete();
    }
    return copyIsFinish;
  }

  // A Unity game ships libunity.so in one of the app's lib directories
  public static boolean isUnity()
  {
    boolean is_unity = false;
    // The parent of the files directory is the app's data directory, where the lib folders are
    // searched.
    File data = SdkContext.getInstance().mActivity.getFilesDir().getParentFile();
    if ((data != null) && (data.exists()))
    {
      File[] childdirs = data.listFiles();
      for (File dir : childdirs)
        if ((dir.getName().startsWith("lib")) && (dir.isDirectory()))
        {
          File[] libs = dir.listFiles();
          for (File lib : libs)
          {
            if (!lib.getName().equals("libunity.so"))
              continue;
            // The break leaves only the inner loop, so the remaining lib directories are still
            // scanned after a match.
            is_unity = true; break;
          }
        }
    }
    return is_unity;
  }

  public static void loadSo(Activity mActivity, int speedType)
  {
    String so_name;
    // Type 0 and any unknown type use libspeedup.so; only type 1 chooses by engine.
    switch (speedType)
    {
    case 0:
      so_name = "libspeedup.so";
      break;
    case 1:
      if (isUnity())
        so_name = "libspeedup3d.so";
      else
        so_name = "libspeedup2d.so";break;
    default:
      so_name = "libspeedup.so";
    }

    // Mode 0 is MODE_PRIVATE; Android creates the directory, with an app_ prefix, if it is absent.
    File dir = mActivity.getDir("jniLibs", 0);
    File so_file = new File(dir.getAbsolutePath() + File.separator + so_name);
    // An existing file is loaded as it is, without copying again. If the copy fails, nothing is
    // loaded and the flag is left unchanged.
    if (so_file.exists())
    {
      System.load(so_file.getAbsolutePath()); Speed.isLoadLibraryOk.set(true);
    }
    else if (copyFileFromAssets(mActivity, so_name, so_file.getAbsolutePath()))
    {
      System.load(so_file.getAbsolutePath()); Speed.isLoadLibraryOk.set(true);
    }
  }
}

/*
 * Shows images in an ImageView through a file cache in the activity's files directory.
 * setImageBitmap first decodes the file named after the URL's last path segment; on a miss it
 * starts DownImgAsyncTask, which fetches the image over HTTPS in the background, then on the UI
 * thread saves it as PNG under that name and shows it. The instance fields only remember the last
 * view and URL passed in.
 */
package com.mitanor.sdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ImageView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.utils.ZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class ImageHttpsDlHelper {
    private ImageView showImageView;
    private String mUrl;
    private Button showBtn;

    public static String getFileName(String pathandname) {
        int start = pathandname.lastIndexOf("/");
        return pathandname.substring(start + 1);

    }

    /**
     * Returns null when the path is null, the file is missing, or BitmapFactory cannot decode it,
     * and setImageBitmap treats null as a cache miss.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        if (url != null) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(url);
                bitmap = BitmapFactory.decodeStream(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * The quality argument is ignored for PNG, which is lossless; the File is returned even when
     * the write failed, so the returned value alone does not show that the write succeeded.
     */
    public static File saveImage(Bitmap bitmap, String fileName) {
        File filesDir = SdkContext.getInstance().mActivity.getFilesDir();

        if (!filesDir.exists()) {
            filesDir.mkdir();
        }
        File file = new File(filesDir, fileName);

        try (FileOutputStream out = new FileOutputStream(file)) {

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;

    }

    public void setImageBitmap(String url, ImageView iv) {
        showImageView = iv;
        mUrl = url;
        // Built the same way saveImage builds its path, so a download saved earlier is found here
        // on the next call.
        String fileUrl = SdkContext.getInstance().mActivity.getFilesDir() + "/" + getFileName(url);

        Bitmap bmp = ImageHttpsDlHelper.getLoacalBitmap(fileUrl);

        if (bmp != null) {
            ZLog.d("ImageUtils本地获取");

            if (showImageView != null) {
                showImageView.setImageBitmap(bmp);
            }

        } else {
            ZLog.d("ImageUtils网络获取");
            new DownImgAsyncTask(showImageView, mUrl).execute(url);
        }

    }




    static class DownImgAsyncTask extends AsyncTask<String, Void, Bitmap> {
        ImageView showImageView;
        String mUrl;

        public DownImgAsyncTask(ImageView iv, String url) {
            showImageView = iv;
            mUrl = url;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return getBitmapByUrl(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A failed download gives null, which leaves the view unchanged and writes no file;
            // saving runs here on the UI thread.
            if (bitmap != null) {

                File file = ImageHttpsDlHelper.saveImage(bitmap, getFileName(mUrl));
                ZLog.d("ImageUtils" + file.toString());
                if (showImageView != null) {
                    showImageView.setImageBitmap(bitmap);
                }
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    public static Bitmap getBitmapByUrl(String url) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            try {
                // Runs before connecting so the HTTPS defaults from SslUtils are in place; after
                // the first success it returns at once.
                SslUtils.ignoreSsl();
                URL mUrl = new URL(url);
                // The cast requires an https URL; any failure, including a non-HTTPS URL, is
                // caught below and the method returns null.
                HttpsURLConnection http = (HttpsURLConnection) mUrl.openConnection();
                http.setDoInput(true);
                http.connect();
                is = http.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                ZLog.d("devuser" + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }
}

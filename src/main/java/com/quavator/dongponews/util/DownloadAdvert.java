/*
 * Downloads an advert image over HTTP into an advert folder in the app's private files directory.
 * On success it writes the local file path into the advert JSON under imgPath; any failure returns
 * null.
 */
package com.quavator.dongponews.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载启动广告图片到应用自己的存储
 */
public class DownloadAdvert {
    /**
     * @return 加上本地图片路径(imgPath)的广告, 下载失败为 null
     */
    public static JSONObject downloadAdvert(Context context, JSONObject advert, String imgPath) {
        File dir = new File(context.getFilesDir(), "advert");
        // The local name is the URL's last path segment, so an image at .../img/ad1.png is saved
        // as advert/ad1.png.
        File file = new File(dir, Uri.parse(imgPath).getLastPathSegment());
        HttpURLConnection connection = null;
        try {
            dir.mkdirs();
            connection = (HttpURLConnection) new URL(imgPath).openConnection();
            // Any status other than 200 returns null before the file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // put adds imgPath to the caller's advert object itself and returns that same object.
            return advert.put("imgPath", file.getAbsolutePath());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // A partly written file is removed, so a failed download leaves no image behind.
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

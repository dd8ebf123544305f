/*
 * Posts one file as a single multipart/form-data part named file, streaming it with a fixed
 * length. An optional Handler receives progress messages. The response is read as UTF-8 and
 * returned, while a non-200 status or an I/O error gives null.
 */
package com.quavator.dongponews.util;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 以 multipart/form-data 上传文件
 */
public class UploadUtils {
    /**
     * @param handler 不为空时收到进度消息: what 400, obj 为百分比
     * @return 服务器的应答, 上传失败为 null
     */
    public static String uploadFile(String url, String path, File file, Handler handler) {
        // A random UUID as the boundary makes a clash with the file's bytes unlikely.
        String boundary = UUID.randomUUID().toString();
        // The part's filename comes from path, but the bytes sent are read from file, so the two
        // can differ.
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + new File(path).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Fixed-length mode needs the exact body size: head, file and tail. A file that
            // changes size during the upload makes the write fail with an IOException.
            connection.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
            try (OutputStream out = connection.getOutputStream(); InputStream in = new FileInputStream(file)) {
                out.write(head);
                byte[] buffer = new byte[8192];
                long sent = 0;
                int percent = -1;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    sent += n;
                    // The percent is bytes sent over file length, so 4096 of 10000 bytes gives 40,
                    // and a message goes out only when that whole number changes. An empty file
                    // never enters this loop.
                    int now = (int) (sent * 100 / file.length());
                    if (handler != null && now != percent) {
                        percent = now;
                        // The message has what 400 and a string such as "40%", not an integer.
                        handler.sendMessage(Message.obtain(handler, 400, percent + "%"));
                    }
                }
                out.write(tail);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

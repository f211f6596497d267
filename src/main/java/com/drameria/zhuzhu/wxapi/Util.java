/*
 * Offers two helpers: a blocking XML POST that returns the raw reply bytes or null, and a
 * Bitmap-to-PNG byte encoder. httpPost does network I/O on the calling thread, so it must run off
 * Android's main thread, where network calls are refused by default.
 */
package com.drameria.zhuzhu.wxapi;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
    private static final String TAG = "Util";

    /**
     * Posts entity and returns the reply body, or null on failure. genProductArgs hands the UTF-8
     * XML over as ISO8859-1 chars, so they are written back as ISO8859-1 bytes.
     */
    public static byte[] httpPost(String url, String entity) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connecting and each read wait at most 10 s, after which the catch below returns
            // null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "text/xml");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(entity.getBytes("ISO8859-1"));
            }
            // getInputStream throws for an HTTP error status, so an error reply ends in the catch
            // and gives null rather than the error body.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                return body.toByteArray();
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            // Any failure, such as a bad URL or a refused connection, is logged and becomes null,
            // so every caller must check for null.
            Log.e(TAG, "httpPost failed: " + e);
            return null;
        }
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored, and the whole bitmap is encoded.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling waits until compress has read the pixels; when needRecycle is true, the caller
        // must not touch bmp afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}

/*
 * Performs one blocking HttpURLConnection request: a GET when no body is given, otherwise a form
 * POST of the given bytes. It then reads the whole response as UTF-8 text. A non-200 status or any
 * exception yields null, and the connection is disconnected in every case.
 */
package com.melnodex.child.story.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a plain GET request (the log requests of LogHelper) and returns the response text, or
 * null when the request fails.
 */
public class HttpSender {
    /**
     * 15000 ms, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 15 * 1000;

    public static String send(String url) {
        return send(url, null);
    }

    /** Sends a GET request, or a POST of the form body when there is one (UrlOpener.post). */
    static String send(String url, byte[] form) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(form == null ? "GET" : "POST");
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length streaming sends the body with a Content-Length of form.length
                // instead of buffering it first.
                conn.setFixedLengthStreamingMode(form.length);
                OutputStream out = conn.getOutputStream();
                out.write(form);
                out.close();
            }
            // Only 200 counts as success; 201 or 204, for example, also return null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readText(conn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success, on non-200 and after an exception alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Bytes are collected first and decoded once, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still decodes whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

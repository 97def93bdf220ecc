/*
 * Fetches a URL's body as UTF-8 text with a blocking GET.
 */
package com.syvitia.android.clashoflords2it;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetTool {

    /**
     * In milliseconds; used as both the connect timeout and the timeout for each read.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Sends a GET and returns the response body, or null when the request fails or the answer
     * is not 200. Must not run on the main thread.
     */
    public static String executeHttpGet(String strUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(strUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request. Any status other than 200 returns null without
            // reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early non-200 return and any exception.
                connection.disconnect();
            }
        }
    }
}

/*
 * Sends one file, with optional text fields, to a URL as a multipart/form-data POST over
 * HttpURLConnection, reporting to a listener. The body is written in order: a leading blank line,
 * one part per params entry, the file part headers, the raw file bytes, then the closing boundary.
 * File bytes go in 1024-byte chunks, with onProgress called after each chunk. The response body is
 * read line by line and passed to onFinish with the status code and headers; errors reach onFinish
 * with the exception text and null headers. The call blocks throughout, so it must run off
 * Android's main thread.
 */
package com.garbelix.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 * UploadFileRequest
 *
 * android httpurlconnection上传文件
 */

public class UploadFileRequest {
    private static final String TAG = "UploadFileRequest";
    /**
     * Used for both the connect and read timeouts in milliseconds; 100000000 ms is more than a
     * day.
     */
    private static final int TIME_OUT = 100000000;   //超时时间
    private static final String CHARSET = "utf-8"; //设置编码
    //定义分隔
    private static final String PREFIX = "--";
    private static final String LINE_END = "\r\n";

    /**
     * Both callbacks run on the thread that called upload.
     */
    public interface FileUploadListener {

        void onFinish(int responseCode, String result, Map<String, List<String>> headers);

        /**
         * The first argument receives the bytes sent so far, and the second receives their
         * fraction of the file length, from 0 to 1.
         */
        void onProgress(long total, double progress);
    }


    /**
     * android上传文件到服务器
     *
     * @param requestURL 请求的url
     * @param filePath   需要上传的文件
     * @param params     请求参数 <code>null</code>则代表没有
     */

    public static void upload(String requestURL, File filePath, Map<String, String> params, final FileUploadListener listener) {
        // boundary就是request头和上传文件内容的分隔符
        String BOUNDARY = UUID.randomUUID().toString();
        String CONTENT_TYPE = "multipart/form-data;boundary=" + BOUNDARY;
        HttpURLConnection conn = null;
        int res = -1;
        try {
            URL url = new URL(requestURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            conn.setRequestMethod("POST"); // Post方式
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("connection", "keep-alive");

            conn.setRequestProperty("Content-Type", CONTENT_TYPE);

            conn.setDoInput(true);       //允许输入流
            conn.setDoOutput(true);     //允许输出流
            conn.setUseCaches(false);   //不允许使用缓存

            // 当文件不为空时执行上传
            if (filePath == null) {
                // A null file returns before anything is sent and without calling the listener at
                // all.
                return;
            }

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            StringBuffer sb = new StringBuffer();

            sb.append(LINE_END);

            if (params != null) {
                // 首先组拼文本类型的参数
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append(PREFIX);
                    sb.append(BOUNDARY);
                    sb.append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    sb.append("Content-Type: text/plain; charset=" + CHARSET + LINE_END);
                    sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
                    sb.append(LINE_END);

                    sb.append(entry.getValue());
                    sb.append(LINE_END);
                }
            }

            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);

            // The file part is always named img and carries the file's own name as its filename.
            sb.append("Content-Disposition: form-data; name=\"img\"; filename=\"" + filePath.getName() + "\"" + LINE_END);
            sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);

            sb.append(LINE_END);
            // getBytes here uses the platform default charset, not CHARSET.
            dos.write(sb.toString().getBytes());
            InputStream is = new FileInputStream(filePath);

            byte[] bytes = new byte[1024];

            int len;

            long total = filePath.length();
            long progress = 0l;
            Log.i("cky", "total=" + total);

            try {
                while ((len = is.read(bytes)) != -1) {
                    progress += len;

                    dos.write(bytes, 0, len);

                    // For a 2048-byte file, the two reads report (1024, 0.5) and then (2048, 1.0).
                    double progressValue = progress * 1.0 / total;

                    listener.onProgress(progress, progressValue);
                }
            } finally {
                is.close();
            }
            // 请求结束标志
            byte[] end_data = (LINE_END).getBytes();
            // This CRLF ends the file bytes before the closing line, which is "--" + boundary +
            // "--".
            dos.write(end_data);

            byte[] end = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            dos.write(end);
            dos.flush();

            // Blocks until the status line arrives; if it throws, res stays -1 for onFinish.
            res = conn.getResponseCode();
            sb.setLength(0);

            // HttpURLConnection throws IOException here for error status codes, so those reach
            // onFinish from the catch below.
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;

            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();

            listener.onFinish(res, sb.toString(), conn.getHeaderFields());
        } catch (MalformedURLException e) {
            // Errors reach onFinish with the status code (-1 when none came) and the exception.
            e.printStackTrace();
            listener.onFinish(res, e.toString(), null);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onFinish(res, e.toString(), null);
        } finally {
            if (conn != null) {
                // Runs whatever the outcome, including after the early return on a null file.
                conn.disconnect();
            }
        }
    }

}

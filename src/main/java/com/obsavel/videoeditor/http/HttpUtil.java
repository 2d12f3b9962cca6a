/*
 * Sends blocking HTTP requests through HttpURLConnection, as a GET when there is no body and as a
 * UTF-8 JSON POST otherwise, and returns the response body as text. sendGet wraps request in a new
 * thread and passes either the body or the exception's text to the callback. The callback
 * therefore runs on that worker thread, never on the caller's thread.
 */
package com.obsavel.videoeditor.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    /**
     * Milliseconds, applied separately to connecting and to reading, so each phase can wait up to
     * 15 s.
     */
    private static final int TIMEOUT = 15000;

    /**
     * 在后台线程发送GET请求, 回调也在该线程
     */
    public static void sendGet(final String url, final HttpRequestHelper.HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only IOException is caught; any other exception from request or from
                    // onSuccess ends the thread without onFailure being called.
                    callback.onSuccess(request(url, null));
                } catch (IOException e) {
                    callback.onFailure(e.toString());
                }
            }
        }).start();
    }

    /**
     * 同步请求: body 为 null 时 GET, 否则以JSON POST
     *
     * @return 应答内容
     */
    public static String request(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The stream is closed before getResponseCode, so the whole body is written before
                // the status is awaited.
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200 throws, including other 2xx codes such as 204, with the
            // code and URL in the message.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop. All bytes are
            // gathered before decoding, so a UTF-8 character split across two buffers stays
            // intact.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on both the success path and the throwing path.
            connection.disconnect();
        }
    }
}

/*
 * Sends JSON as a gzip-compressed POST through one shared OkHttp client: postGzip compresses the
 * text in memory, then queues the request and hands the response or failure to the caller's
 * callback.
 */
package com.alveno.websdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AlveNoNetwork {
    /**
     * One client for every call, so all requests share its connection pool and dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * POSTs the JSON gzip-compressed (Content-Encoding: gzip) and returns at once; the callback
     * runs on an OkHttp thread.
     */
    public static void postGzip(String url, String json, Callback callback) {
        byte[] body;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
            // Closing writes the gzip trailer, so it must come before toByteArray or the body is
            // cut short.
            gzip.close();
            body = bytes.toByteArray();
        } catch (IOException e) {
            // The stream is in memory, so a failure here is rethrown unchecked instead of reaching
            // the callback.
            throw new IllegalStateException(e);
        }
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Encoding", "gzip")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
        client.newCall(request).enqueue(callback);
    }
}

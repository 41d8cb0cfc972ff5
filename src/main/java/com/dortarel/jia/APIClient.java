/*
 * Each public method builds its endpoint path with a URL-encoded query and hands it to call().
 * call() runs the request on a cached thread pool, appends the app id, streams an optional file as
 * the body and parses the response or error stream as JSON. It reports onStart and then onEnd on
 * that worker thread. cancelAll() does not stop requests already running; it raises a generation
 * counter, and requests started before it then skip onEnd.
 */
package com.dortarel.jia;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP calls to the API host, each on a worker thread. Parameters go in the query string; every
 * answer is JSON, and an HTTP error answers {"error": message}.
 */
class APIClient {
    private final String mHost;
    private final String mAppId;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Raised by cancelAll(). A call reports onEnd only if no cancelAll() came after it started.
     */
    private volatile int mGeneration;

    interface APIClientEventHandler {
        void onStart();
        void onEnd(JsonElement body, Exception error);
    }

    APIClient(String host, String appId) {
        mHost = host;
        mAppId = appId;
    }

    void guestLogin(String guestId, String nickname, APIClientEventHandler eventHandler) {
        call("POST", "/v1/guest_login?guest_id=" + enc(guestId) + "&nickname=" + enc(nickname), null, eventHandler);
    }

    void channelJoin(String channelUrl, APIClientEventHandler eventHandler) {
        call("POST", "/v1/channel_join?channel_url=" + enc(channelUrl), null, eventHandler);
    }

    void channelList(int page, String query, int limit, APIClientEventHandler eventHandler) {
        // A null query is sent as query= with nothing after it.
        call("GET", "/v1/channel_list?page=" + page + "&limit=" + limit + "&query=" + enc(query == null ? "" : query), null, eventHandler);
    }

    void uploadFile(File file, APIClientEventHandler eventHandler) {
        // The file name travels in the query string, and call() copies the file's bytes into the
        // request body.
        call("POST", "/v1/upload?name=" + enc(file.getName()), file, eventHandler);
    }

    void cancelAll() {
        mGeneration++;
    }

    private void call(final String method, final String path, final File body, final APIClientEventHandler eventHandler) {
        // Read before the task is queued, so a cancelAll() made while the request waits or runs
        // leaves this value behind the field and suppresses onEnd.
        final int generation = mGeneration;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // onStart fires on the worker thread before any connection is made, even for a
                // call that is later cancelled.
                eventHandler.onStart();
                JsonElement result = null;
                Exception error = null;
                try {
                    // The four paths built above already contain '?', so the app id is joined with
                    // '&'.
                    HttpURLConnection conn = (HttpURLConnection) new URL(mHost + path + "&app_id=" + enc(mAppId)).openConnection();
                    conn.setRequestMethod(method);
                    if (body != null) {
                        // setDoOutput must precede getOutputStream, and the try closes the stream
                        // so the body is complete before the response code is read.
                        conn.setDoOutput(true);
                        try (OutputStream out = conn.getOutputStream()) {
                            Files.copy(body.toPath(), out);
                        }
                    }
                    int code = conn.getResponseCode();
                    // For codes of 400 and up HttpURLConnection throws from getInputStream, so the
                    // JSON error body is read from getErrorStream instead.
                    try (InputStreamReader in = new InputStreamReader(code < 400 ? conn.getInputStream() : conn.getErrorStream(), "UTF-8")) {
                        result = JsonParser.parseReader(in);
                    }
                    if (code >= 400) {
                        // The server's error text becomes the message, e.g. "HTTP 404: no such
                        // channel"; the catch then clears result, so onEnd gets a null body with
                        // the error.
                        throw new IOException("HTTP " + code + ": " + result.getAsJsonObject().get("error").getAsString());
                    }
                } catch (Exception e) {
                    result = null;
                    error = e;
                }
                // Example: a cancelAll() raises the counter from 2 to 3 while this request runs;
                // generation is still 2, so onEnd is not called.
                if (generation == mGeneration) {
                    eventHandler.onEnd(result, error);
                }
            }
        });
    }

    private static String enc(String value) {
        try {
            // Java guarantees UTF-8, so the checked exception is rethrown unchecked instead of
            // being declared.
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

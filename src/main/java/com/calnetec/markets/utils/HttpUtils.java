/*
 * Sends asynchronous form-encoded POST requests through App's shared OkHttp client. One overload
 * takes a raw OkHttp Callback, which runs on OkHttp's thread. The other wraps an HttpCallback and
 * posts both failure and the response body to the main thread. The single instance has no state of
 * its own.
 */
package com.calnetec.markets.utils;

import android.os.Handler;
import android.os.Looper;

import com.calnetec.markets.App;
import com.calnetec.markets.listener.HttpCallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs through the app's OkHttp client.
 */
public class HttpUtils {

    private static final HttpUtils instance = new HttpUtils();

    public static HttpUtils getInstance() {
        return instance;
    }

    /** The callback runs on OkHttp's worker thread. */
    public void httpPost_map(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        // Null values are sent as empty fields rather than dropped; a null map throws.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        // enqueue returns at once, and the request runs on the client's dispatcher.
        App.defaultOkHttpClient().newCall(request).enqueue(callback);
    }

    /** The callback runs on the main thread, so it may touch views. */
    public void httpPost_map(String url, Map<String, String> params, final HttpCallback callback) {
        // Bound to the main looper, so the posted runnables run on the UI thread whichever thread
        // calls this.
        final Handler main = new Handler(Looper.getMainLooper());
        httpPost_map(url, params, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.requestFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread, because string() blocks while it
                // reads the stream. Any HTTP status, including error codes, reaches requestSuccess
                // with its body text.
                final String body = response.body().string();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.requestSuccess(body);
                    }
                });
            }
        });
    }
}

/*
 * Replacement in stubs/ for the OkGo library's GetRequest, written from its callers. execute
 * enqueues the GET on OkHttp, so the body is read on an OkHttp dispatcher thread by the callback's
 * convertResponse; onSuccess or onError is then posted to the main thread. A non-2xx status, an
 * IOException, any failure while converting, or a URL OkHttp rejects all end in onError with a
 * null body.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequest<T> {
    private final String url;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GetRequest(String url, OkHttpClient client) {
        this.url = url;
        this.client = client;
    }

    public void execute(final Callback<T> callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            // A null or malformed URL is reported like a failed download instead of thrown.
            postError(callback);
            return;
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(callback);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        postError(callback);
                        return;
                    }
                    final T body = callback.convertResponse(response);
                    mainHandler.post(() -> callback.onSuccess(new Response<>(body)));
                } catch (Throwable e) {
                    postError(callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void postError(final Callback<T> callback) {
        mainHandler.post(() -> callback.onError(new Response<T>(null)));
    }
}

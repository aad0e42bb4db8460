/*
 * Replacement in stubs/ for the OkGo HTTP library (no registry serves it), written from its
 * callers: MyApplication calls init once at process start, which keeps the OkHttpClient that
 * every later get(url) request runs on.
 */
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.GetRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient client;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        client = new OkHttpClient();
    }

    public static <T> GetRequest<T> get(String url) {
        if (INSTANCE.client == null) {
            throw new IllegalStateException("OkGo.getInstance().init(app) has not been called");
        }
        return new GetRequest<>(url, INSTANCE.client);
    }
}

/*
 * Replacement in stubs/ for the OkGo library's Callback, written from its callers: the methods
 * GetRequest drives. convertResponse runs on the OkHttp thread; onSuccess and onError run on the
 * main thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

import java.io.IOException;

public interface Callback<T> {
    T convertResponse(okhttp3.Response response) throws IOException;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}

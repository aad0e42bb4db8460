/*
 * Replacement in stubs/ for the OkGo library's Response, written from its callers: it carries the
 * converted body, which is null when the request failed.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    public T body() {
        return body;
    }
}

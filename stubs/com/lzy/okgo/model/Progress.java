/*
 * Replacement in stubs/ for the OkGo library's Progress, written from its callers: bytes written
 * so far and the expected total (-1 when the server sends no length).
 */
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
}

/*
 * Replacement in stubs/ for the OkGo library's FileCallback, written from its callers. It streams
 * the response body into destDir/fileName, creating the directory, and posts downloadProgress to
 * the main thread at most every 300 ms plus once at the end. A download that fails part way
 * deletes the partial file before the error reaches GetRequest. Subclasses supply onSuccess;
 * onError and downloadProgress do nothing here.
 */
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback implements Callback<File> {
    private final String destDir;
    private final String fileName;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FileCallback(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws IOException {
        File dir = new File(destDir);
        dir.mkdirs();
        File file = new File(dir, fileName);
        ResponseBody body = response.body();
        // contentLength is -1 when the server does not send a length.
        long total = body.contentLength();
        long current = 0;
        long lastPost = 0;
        boolean done = false;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                long now = SystemClock.uptimeMillis();
                if (now - lastPost >= 300) {
                    lastPost = now;
                    postProgress(current, total);
                }
            }
            done = true;
        } finally {
            if (!done) {
                file.delete();
            }
        }
        postProgress(current, total);
        return file;
    }

    private void postProgress(long current, long total) {
        // A fresh object per post, so the main thread never sees fields the download is changing.
        final Progress progress = new Progress();
        progress.currentSize = current;
        progress.totalSize = total;
        mainHandler.post(() -> downloadProgress(progress));
    }

    @Override
    public void onError(Response<File> response) {
    }

    public void downloadProgress(Progress progress) {
    }
}

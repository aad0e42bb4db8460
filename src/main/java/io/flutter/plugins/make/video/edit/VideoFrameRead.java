/*
 * Extracts evenly spaced frames from a video on a background thread, saves each one as a JPEG in a
 * fresh cache folder and hands each file path to a listener on the main thread. The isStop and
 * cacheDir fields are shared between that thread and stop, which sets the flag and deletes the
 * folder on a separate thread. Frames that return null or cannot be written are skipped, so the
 * listener can receive fewer paths than thumbnailsCount.
 */
package io.flutter.plugins.make.video.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;

public class VideoFrameRead {
    private volatile boolean isStop = false;
    /**
     * Set by the reading thread to the per-run folder; read by clear to delete it.
     */
    private volatile String cacheDir = null;

    public void start(Context context, Uri videoUriPath, long startPosition, long videoFrameReadDuration, int thumbnailsCount, OnVideoFrameReadListener onVideoFrameReadListener) {
        // Used to post each frame path back to the main thread, where the listener updates views.
        Handler mainHandler = new Handler(context.getMainLooper());
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                String frameDir = new FileUtils().getCacheDir(context) + File.separator + "videoFrame";
                File cacheDirFile = new File(frameDir);
                if (!cacheDirFile.exists()) {
                    cacheDirFile.mkdir();
                }
                // A timestamped subfolder keeps each run's frames apart under the shared
                // videoFrame folder; cacheDir is set only to it, so clear never deletes the
                // shared folder.
                cacheDir = frameDir + File.separator + System.currentTimeMillis();
                cacheDirFile = new File(cacheDir);
                if (!cacheDirFile.exists()) {
                    cacheDirFile.mkdir();
                }

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, videoUriPath);
                    long frameInterval = 0;
                    try {
                        // Example: 600000 ms and 20 frames give a step of 600000 / 19 = 31578 ms,
                        // so the last frame lands near the end. With one thumbnail the division by
                        // zero is caught and the step stays 0, so frame 0 is read.
                        frameInterval = (videoFrameReadDuration - startPosition) / (thumbnailsCount - 1);
                    } catch (Throwable e) {
                    }
                    for (int i = 0; i < thumbnailsCount; i++) {
                        // Checked before each frame, so stop ends the loop after the current frame
                        // at most.
                        if (isStop) {
                            break;
                        }
                        // getFrameAtTime takes microseconds, hence the multiplication by 1000;
                        // CLOSEST_SYNC takes the nearest sync frame for speed.
                        Bitmap frameAtTime = retriever.getFrameAtTime((startPosition + i * frameInterval) * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frameAtTime != null) {
                            File file = new File(cacheDir + File.separator + System.currentTimeMillis());
                            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                                frameAtTime.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                fileOutputStream.flush();
                            } catch (Throwable e) {
                                e.printStackTrace();
                                // A frame that could not be written is skipped like a null one.
                                file.delete();
                            }
                            // The bitmap is recycled after it is written, so only the file path
                            // leaves this thread.
                            frameAtTime.recycle();
                            if (onVideoFrameReadListener != null && file.exists()) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onVideoFrameReadListener.onFrame(file.getAbsolutePath());
                                    }
                                });
                            }
                        }
                    }
                } catch (Throwable e) {
                    // A video that cannot be opened, or a frame that fails to decode, ends the
                    // reading; the frames already read stay.
                    e.printStackTrace();
                } finally {
                    // Releases the retriever's native resources once the loop ends, stops or
                    // fails. release() declares IOException on SDK 29 and later.
                    try {
                        retriever.release();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    public void stop() {
        isStop = true;
        clear();
    }

    private void clear() {
        // Deletion runs off the calling thread; it does nothing if the reading thread has not yet
        // set cacheDir.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (cacheDir != null) {
                    new FileUtils().delete(new File(cacheDir));
                }
            }
        };
        thread.start();
    }
}

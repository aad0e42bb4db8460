/*
 * Exports a time range of a video on a background thread. The source URI is first copied to a
 * timestamped .mp4 in the cache, because the cropping call works on file paths, and
 * VideoEditor.cropVideo then writes the range to the target path. On success or failure the copy
 * is deleted and the matching runnable, if any, is run on the main thread.
 */
package io.flutter.plugins.make.video.edit;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.File;

public class VideoTrimmer {
    private boolean isStop = false;
    private String TAG = "VideoTrimmer";

    public void stop() {
        isStop = true;
    }

    public void start(Context context, Uri videoUriPath, String newVideoFilePath, double startSec, double endSec, Runnable successRunnable, Runnable failRunnable) {
        // Results are posted through this handler so both runnables run on the main thread.
        Handler mainHandler = new Handler(context.getMainLooper());
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                FileUtils fileUtils = new FileUtils();
                // A millisecond timestamp names the temporary copy.
                String copyFilePath = fileUtils.getCacheDir(context) + File.separator + System.currentTimeMillis() + ".mp4";
                fileUtils.copy(context, videoUriPath, copyFilePath);
                // Seconds are passed as whole longs, dropping any fraction.
                VideoEditor.cropVideo(copyFilePath, newVideoFilePath, Double.valueOf(startSec).longValue(), Double.valueOf(endSec).longValue(),
                        new VideoEditor.OnEditListener() {
                            @Override
                            public void onSuccess() {
                                onFinish();
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (successRunnable!=null){
                                            successRunnable.run();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                onFinish();
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (failRunnable!=null) {
                                            failRunnable.run();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onProgress(float progress) {

                            }

                            private void onFinish() {
                                // Removes the temporary copy whether cropping succeeded or failed.
                                new File(copyFilePath).delete();
                            }
                        }
                );
            }
        };
        thread.start();
    }
}

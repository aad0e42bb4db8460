/*
 * Shows a looping video preview with a range bar and a horizontal thumbnail strip so the user can
 * pick a time window, then exports that window to a new file. init starts playback and a 500 ms
 * check loop, and waits for onPrepared to read the duration and build the bar, the strip and the
 * background frame reading. startPosition and endPosition, in milliseconds of the source video,
 * are the shared state: bar drags and strip scrolls write them as bar value plus scrollPosition,
 * and the loop, completion listener, onResume and outVideoFile read them. Call init before
 * anything else and destroy when done.
 */
package io.flutter.plugins.make.video.edit;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.flutter.plugins.imagepicker.R;
import io.flutter.plugins.make.video.DialogFractory;

public class VideoEditView extends RelativeLayout {

    private String tag = this.getClass().getSimpleName();
    private Handler handler;
    private VideoView videoView;
    private Uri videoUriPath;
    /**
     * Number of thumbnails that span the range bar's width; it also splits the handled duration
     * into frame intervals and sets each thumbnail's width.
     */
    private int maxSelectFrameNumber = 10; // 预览帧数
    /**
     * Upper bound in milliseconds of the window the range bar can cover; longer videos use a
     * scrollable strip instead, and init replaces this default.
     */
    private int maxHandlerDuration = 300 * 1000; //最大处理时长（毫秒）
    private VideoFrameRead videoFrameRead;
    private VideoTrimmer videoTrimmer;
    private TrimVideoAdapter trimVideoAdapter;
    /**
     * Selected window in milliseconds of the whole video; endPosition stays 0 until the first
     * frame setup, which keeps the check loop idle.
     */
    private int startPosition = 0;
    private int endPosition = 0;
    private RangeSeekBar rangeSeekBar;
    private TextView durationPromptTextView;

    public VideoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.video_edit_layout, this);
        videoView = findViewById(R.id.videoView);
    }

    public void init(Uri videoUriPath, int maxHandlerDuration) {
        this.maxHandlerDuration = maxHandlerDuration;
        this.videoUriPath = videoUriPath;
        videoView.setVideoURI(videoUriPath);

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.seekTo(startPosition);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Returning true marks the error handled, so VideoView neither shows its own
                // dialog nor calls the completion listener.
                DialogFractory.showSingleButtonDialog(getContext(), "无法播放视频");
                return true;
            }
        });

        // Bound to the looper of the thread calling init, so the loop below runs on that thread.
        handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Seeks back once playback passes the window end, so the preview loops inside the
                // selection; checks every 500 ms, so it can overshoot by up to that much.
                if (videoView.isPlaying() && endPosition > 0 && videoView.getCurrentPosition() >= endPosition) {
                    videoView.seekTo(startPosition);
                }
                // Reposts itself and keeps running until destroy removes all callbacks.
                handler.postDelayed(this, 500);
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The flag keeps the bar, strip and frame reading from being set up more than once
                // per view.
                if (!isInitView) {
                    isInitView = true;
                    initVideoFrame();
                }
            }
        });

        videoView.start();
    }

    public void onResume() {
        if (videoView != null) {
            videoView.start();
            videoView.seekTo(startPosition);
        }
    }

    public void onPause() {
        // Only pauses, so the player that onResume starts again is kept; destroy releases it.
        if (videoView != null) {
            videoView.pause();
        }
    }

    private int duration;
    private boolean isInitView = false;

    /**
     * Runs once the player is prepared, since getDuration needs a prepared player.
     */
    private void initVideoFrame() {
        duration = videoView.getDuration();
        boolean isCanScrollListView = duration > maxHandlerDuration;  // 能否滑动列表
        int videoFrameReadDuration = duration; // 帧读取时长
        // Example: a 600000 ms video with a 300000 ms cap gives duration 300000, interval 30000
        // and thumbnailsCount 600000 / 30000 = 20, so the strip scrolls; a 120000 ms video gives
        // interval 12000 and 10 thumbnails that fit the bar.
        duration = Math.min(duration, maxHandlerDuration);
        int frameDurationInterval = duration / maxSelectFrameNumber; // 每帧间隔时长
        final int thumbnailsCount = Math.round(Math.max(duration, videoFrameReadDuration) / frameDurationInterval);
        durationPromptTextView = findViewById(R.id.durationPromptTextView);
        rangeSeekBar = findViewById(R.id.rangeSeekBar);

        // The bar always spans at most the capped duration, starting fully selected.
        rangeSeekBar.set(0, duration);
        rangeSeekBar.setSelectedMinValue(0);
        rangeSeekBar.setSelectedMaxValue(duration);

        startPosition = (int) rangeSeekBar.getSelectedMinValue();
        endPosition = (int) rangeSeekBar.getSelectedMaxValue();
        applyPositionChange();

        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, RangeSeekBar.Thumb pressedThumb) {
                // Bar values are relative to the visible part of the strip; adding the scroll
                // offset maps them onto the whole video.
                startPosition = (int) (minValue + scrollPosition);
                endPosition = (int) (maxValue + scrollPosition);

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        applyPositionChange();
                        break;
                    // Only on release does playback jump to the new start, so dragging just
                    // updates the duration text.
                    case MotionEvent.ACTION_UP:
                        videoView.seekTo(startPosition);
                        if (!videoView.isPlaying()) {
                            videoView.start();
                        }
                        applyPositionChange();
                        break;
                }
                Log.v(tag, "rangeSeekBar startPosition = " + startPosition);
                Log.v(tag, "rangeSeekBar endPosition = " + endPosition);
            }
        });

        // Posting defers this until the bar is laid out, so getWidth returns its real width for
        // the thumbnail size and scroll math.
        rangeSeekBar.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView trimRecyclerView = findViewById(R.id.trimRecyclerView);
                // Clears earlier decorations so margins never stack if this block runs again.
                while (trimRecyclerView.getItemDecorationCount() > 0) {
                    trimRecyclerView.removeItemDecorationAt(0);
                }
                trimRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                trimRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        int position = parent.getChildAdapterPosition(view);
                        // Pads the strip with a margin before the first and after the last
                        // thumbnail.
                        if (position == 0) {
                            outRect.left = getLeftRightItemDecorationWidth();
                        } else if (position == (thumbnailsCount - 1)) {
                            outRect.right = getLeftRightItemDecorationWidth();
                        }
                    }
                });
                trimVideoAdapter = new TrimVideoAdapter(getContext(), rangeSeekBar.getWidth() / maxSelectFrameNumber);
                trimRecyclerView.setAdapter(trimVideoAdapter);
                trimRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    int upScrollX = 0;

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // Scroll updates are ignored until the adapter holds more than 10 frames
                        // when scrolling is possible, or more than thumbnailsCount otherwise.
                        if (isCanScrollListView) {
                            if (trimVideoAdapter.getDatas().size() <= maxSelectFrameNumber) {
                                Log.v(tag, "1滑动列表，但不可更新");
                                return;
                            }
                        } else {
                            if (trimVideoAdapter.getDatas().size() <= thumbnailsCount) {
                                Log.v(tag, "2滑动列表，但不可更新");
                                return;
                            }
                        }

                        int scrollX = getScrollXDistance(recyclerView);
                        // Skips callbacks whose computed offset has not changed since the last
                        // one.
                        if (upScrollX == scrollX) {
                            return;
                        }
                        upScrollX = scrollX;
                        Log.v(tag, "scrollX = " + scrollX);

                        if (scrollX > 0) {
                            int width = rangeSeekBar.getWidth();
                            // Converts pixels scrolled into milliseconds at the bar's scale; with
                            // a 1000 px bar and 300000 ms, each pixel is 300 ms, so scrollX 200
                            // gives an offset of 60000 ms.
                            float intervalDuration = (float) duration / width;
                            scrollPosition = (int) (intervalDuration * scrollX);
                        } else {
                            scrollPosition = 0;
                        }

                        startPosition = (int) (rangeSeekBar.getSelectedMinValue() + scrollPosition);
                        endPosition = (int) (rangeSeekBar.getSelectedMaxValue() + scrollPosition);
                        videoView.seekTo(startPosition);
                        if (!videoView.isPlaying()) {
                            videoView.start();
                        }

                        applyPositionChange();
                        Log.v(tag, "trimRecyclerView startPosition = " + startPosition);
                        Log.v(tag, "trimRecyclerView endPosition = " + endPosition);
                    }
                });


                videoFrameRead = new VideoFrameRead();
                // Frames are read across the full video length, not the capped duration, so the
                // strip can cover the whole video.
                videoFrameRead.start(getContext(), videoUriPath, 0, videoFrameReadDuration, thumbnailsCount, new OnVideoFrameReadListener() {
                    @Override
                    public void onFrame(String path) {
                        VideoEditInfo videoEditInfo = new VideoEditInfo();
                        videoEditInfo.setPath(path);
                        trimVideoAdapter.addItemVideoInfo(videoEditInfo);
                    }
                });
            }
        });
    }

    // 开始处理视频
    public void outVideoFile(String newVideoFilePath, Runnable successRunnable, Runnable failRunnable) {
        // Created lazily and reused for later exports.
        if (videoTrimmer == null) {
            videoTrimmer = new VideoTrimmer();
        }
        // Milliseconds are truncated to whole seconds, for example 12345 becomes 12.
        videoTrimmer.start(getContext(), videoUriPath, newVideoFilePath, startPosition / 1000, endPosition / 1000, successRunnable, failRunnable);
    }

    private void applyPositionChange() {
        int interval = endPosition - startPosition;
        // Example: 0 to 60000 ms shows "60s"; the integer division drops any remaining
        // milliseconds.
        durationPromptTextView.setText(String.format("%ds", interval / 1000));
    }

    private int scrollPosition = 0; // 滑动的偏移量（毫秒）

    public int getLeftRightItemDecorationWidth() {
        // Adding 0.5 before rounding pushes the value up, for example 16.0 becomes 17 and 16.4
        // becomes 17.
        return Math.round(getResources().getDimension(R.dimen.video_edit_margin) + 0.5f);
    }

    /**
     * Returns the horizontal scroll distance in pixels, used to map the strip's position onto
     * video time.
     */
    private int getScrollXDistance(RecyclerView rv) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();

        if (position == 0) {
            View firstVisibleChildView = layoutManager.getChildAt(0);
            if (firstVisibleChildView != null) {
                // With the first item still visible, the distance is the leading margin minus the
                // item's current left edge, which goes negative as it scrolls off.
                return getLeftRightItemDecorationWidth()- firstVisibleChildView.getLeft();
            }
        }
        // Past the first item, it counts whole items before the first visible one plus the margin,
        // for example position 3 with 100 px items and a 17 px margin gives 317, so it only
        // changes at item boundaries.
        return (position - 1) * getItemWidth(rv) + (getLeftRightItemDecorationWidth() + getItemWidth(rv));
    }

    private int getItemWidth(RecyclerView rv) {
        return trimVideoAdapter.getItemWidth();
    }

    /**
     * Stops the check loop, playback, frame reading with its cache cleanup, and any export.
     */
    public void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        videoView.stopPlayback();
        if (videoFrameRead != null) {
            videoFrameRead.stop();
        }
        if (videoTrimmer != null) {
            videoTrimmer.stop();
        }
    }
}

/*
 * Tests the video trim screen (job 9): the frame strip and the bar, a dragged range saved as a
 * shorter mp4, the failure toasts, the unplayable-video dialog and the preview across a pause, then
 * RangeSeekBar's thumb rules and VideoEditor's cleanup on failure. The player and the frame decoder are played by
 * Robolectric's ShadowVideoView and ShadowMediaMetadataRetriever.
 */
package io.flutter.plugins.make.video.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.flutter.plugins.imagepicker.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditVideoActivityTest {
    /**
     * Duration in milliseconds handed to the player. The bar's range, the frame times and the 6s
     * prompt all follow from it.
     */
    private static final int DURATION = 6000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 3000 times at 10 ms, about 30 s in all. Each pass idles the main looper, so
        // results posted by background work get delivered. The final assert fails if the condition
        // never held.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private File sixSecondMp4() throws Exception {
        // Each test gets its own writable copy in the temporary folder, which
        // aFailedCutLeavesNoOutputFile then changes in place.
        File file = folder.newFile("source.mp4");
        try (InputStream in = getClass().getResourceAsStream("six_seconds.mp4")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * Kept so a test can drive pause and resume on the same screen that start built.
     */
    private ActivityController<EditVideoActivity> controller;

    private EditVideoActivity start(File source) {
        return start(Uri.fromFile(source));
    }

    /**
     * Starts the screen for the video, then plays the prepared player with its frames.
     */
    private EditVideoActivity start(Uri uri) {
        // VideoFrameRead asks for thumbnailsCount (10) frames spread evenly over the duration.
        for (int i = 0; i < 10; i++) {
            // DURATION / 9 is 666 in integer math, times 1000 for microseconds. That gives frames
            // at 0, 666000, ... up to 9 × 666000 = 5994000 µs, registered for this exact Uri.
            ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), uri,
                    i * (DURATION / 9) * 1000L, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditVideoActivity.class)
                .putExtra("videoUriPath", uri).putExtra("record_time", 10);
        controller = Robolectric.buildActivity(EditVideoActivity.class, intent).setup();
        EditVideoActivity activity = controller.get();
        ShadowVideoView player = shadowOf((android.widget.VideoView) activity.findViewById(R.id.videoView));
        // The duration is set before onPrepared is fired by hand, so whatever the prepared
        // callback reads already sees 6000.
        player.setDuration(DURATION);
        player.getOnPreparedListener().onPrepared(null);
        // Runs the work the prepared callback posted, so the bar and prompt are filled when start
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void touch(View view, int action, float x) {
        // The y coordinate is half the view's height, so only x decides which thumb or position a
        // touch hits.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0));
    }

    private static void drag(View bar, float fromX, float toX) {
        touch(bar, MotionEvent.ACTION_DOWN, fromX);
        // A single move halfway between down and up.
        touch(bar, MotionEvent.ACTION_MOVE, (fromX + toX) / 2);
        touch(bar, MotionEvent.ACTION_UP, toX);
    }

    private static void clickSave(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the save button by its label text and clicks the first match.
        activity.getWindow().getDecorView().findViewsWithText(found, "保存", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void savesTheDraggedRangeAsAShorterMp4() throws Exception {
        EditVideoActivity activity = start(sixSecondMp4());
        RecyclerView strip = activity.findViewById(R.id.trimRecyclerView);
        // The frames are read off the main thread, so the test waits for the strip to hold all 10.
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 10);
        RangeSeekBar bar = activity.findViewById(R.id.rangeSeekBar);
        assertEquals(0, bar.getSelectedMinValue());
        assertEquals(DURATION, bar.getSelectedMaxValue());
        assertEquals("6s", ((TextView) activity.findViewById(R.id.durationPromptTextView)).getText().toString());

        float width = bar.getWidth();
        // The min thumb moves to a third of the width and the max thumb from the right edge to two
        // thirds. Out of 6000 ms that leaves about 2000 to 4000, the 2s the prompt then shows.
        drag(bar, 0, width / 3);
        drag(bar, width, width * 2 / 3);
        assertEquals("2s", ((TextView) activity.findViewById(R.id.durationPromptTextView)).getText().toString());

        clickSave(activity);
        // The cut runs in the background. waitFor idles the looper until the activity finishes
        // with its result.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String editFile = shadowOf(activity).getResultIntent().getStringExtra("editFile");
        assertTrue(editFile.endsWith(".mp4"));
        Track track = MovieCreator.build(editFile).getTracks().get(0);
        // The track duration is in timescale units, so dividing by the timescale gives seconds.
        // The 0.01 tolerance allows for sample boundaries.
        double seconds = (double) track.getDuration() / track.getTrackMetaData().getTimescale();
        assertEquals(2.0, seconds, 0.01);
    }

    @Test
    public void aSourceThatIsNotAnMp4ShowsTheFailureToast() throws Exception {
        File notMp4 = folder.newFile("notes.mp4");
        // Zero bytes read as one box up to the end of the file, with no moov box.
        Files.write(notMp4.toPath(), new byte[64]);
        EditVideoActivity activity = start(notMp4);

        clickSave(activity);
        waitFor(() -> "编辑失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed cut leaves the screen open rather than finishing with a result.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSourceWhoseReadFailsShowsTheFailureToast() throws Exception {
        byte[] mp4 = Files.readAllBytes(sixSecondMp4().toPath());
        // A content Uri makes the source go through the ContentResolver, where the stream supplier
        // below is registered.
        Uri uri = Uri.parse("content://media/external/video/media/7");
        // The read breaks off inside the mdat box, after the moov box that describes all samples.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                () -> new SequenceInputStream(new ByteArrayInputStream(mp4, 0, 1200), new InputStream() {
                    @Override
                    public int read() throws IOException {
                        // Every read after the first 1200 bytes throws.
                        throw new IOException("read failed");
                    }
                }));
        EditVideoActivity activity = start(uri);

        clickSave(activity);
        waitFor(() -> "编辑失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thePreviewIsPausedNotReleasedWithTheScreenAndPlaysAgainOnResume() throws Exception {
        start(sixSecondMp4());
        ShadowVideoView player = shadowOf((android.widget.VideoView) controller.get().findViewById(R.id.videoView));

        // Pausing the screen must leave the player in PAUSE, not released. Resuming must bring it
        // back to START.
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void anUnplayableVideoShowsTheDialog() throws Exception {
        EditVideoActivity activity = start(sixSecondMp4());
        ShadowVideoView player = shadowOf((android.widget.VideoView) activity.findViewById(R.id.videoView));

        // 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN. Returning true means the error was handled, and
        // the dialog must be showing afterwards.
        assertTrue(player.getOnErrorListener().onError(null, 1, 0));

        assertEquals("无法播放视频", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theMinThumbNeverPassesTheMaxAndFarTouchesAreNotTaken() {
        RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication());
        // A bar 1000 px wide maps x linearly onto 0 to 6000 ms, so x = 500 is 3000 ms.
        bar.layout(0, 0, 1000, 60);
        bar.set(0, DURATION);

        // The max thumb moves from 1000 to 500, which is 3000 ms. The min thumb is then dragged to
        // 1000 but stops at the max, so both values end at 3000 = DURATION / 2.
        drag(bar, 1000, 500);
        drag(bar, 0, 1000);
        assertEquals(DURATION / 2, bar.getSelectedMinValue());
        assertEquals(DURATION / 2, bar.getSelectedMaxValue());

        bar.set(0, DURATION);
        // After the reset the thumbs sit at 0 and 1000, so a down at x = 500 is far from both. It
        // is not consumed, and dispatch returns false.
        assertFalse(bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 30, 0)));
    }

    @Test
    public void aFailedCutLeavesNoOutputFile() throws Exception {
        File source = sixSecondMp4();
        byte[] bytes = Files.readAllBytes(source.toPath());
        // The first sample's size in the stsz box becomes 2^31-1 bytes, so the cut fails on the
        // mdat size after the output file was created.
        int stsz = new String(bytes, "ISO-8859-1").indexOf("stsz");
        Arrays.fill(bytes, stsz + 16, stsz + 20, (byte) 0xff);
        // The four bytes become 7f ff ff ff, big-endian 2147483647.
        bytes[stsz + 16] = 0x7f;
        Files.write(source.toPath(), bytes);
        File out = new File(folder.getRoot(), "out.mp4");
        // An array so the anonymous listener can set the flag.
        boolean[] failed = {false};

        // Start 0 and end 6 match the six-second source. The asserts right after rely on cropVideo
        // reporting before it returns.
        VideoEditor.cropVideo(source.getPath(), out.getPath(), 0, 6, new VideoEditor.OnEditListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                failed[0] = true;
            }

            @Override
            public void onProgress(float progress) {
            }
        });

        assertTrue(failed[0]);
        // The output file was created before the failure, so it must have been removed again.
        assertFalse(out.exists());
    }
}

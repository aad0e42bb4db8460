/*
 * Cuts a time range out of an mp4 file with mp4parser, without re-encoding. The work runs on the
 * calling thread and the listener is called on that same thread, so callers run it off the main
 * thread and post their own UI work, as VideoTrimmer does. Since samples are copied as they are,
 * the start moves back to the key frame at or before it, so the clip can begin up to one key
 * frame interval early; the end is cut at the last sample starting before it.
 */
package io.flutter.plugins.make.video.edit;

import org.mp4parser.Box;
import org.mp4parser.Container;
import org.mp4parser.muxer.FileRandomAccessSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.RandomAccessSource;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class VideoEditor {

    public interface OnEditListener {
        void onSuccess();

        void onFailure();

        /**
         * Share of the output written so far, from 0 to 1.
         */
        void onProgress(float progress);
    }

    public static void cropVideo(String src, String dst, long startSec, long endSec, OnEditListener listener) {
        File srcFile = new File(src);
        // The library's build(String) never closes the file it reads samples from, so both
        // handles are opened here and closed once the output is written.
        try (FileInputStream in = new FileInputStream(srcFile);
             RandomAccessSource source = new FileRandomAccessSourceImpl(new RandomAccessFile(srcFile, "r"))) {
            // A file with no moov box, such as one that is not an mp4, throws here.
            Movie movie = MovieCreator.build(in.getChannel(), source, srcFile.getName());
            List<Track> tracks = movie.getTracks();

            // The start is kept as ticks of one track's timescale, so the key frame it snaps to
            // is compared exactly instead of through rounded seconds.
            long startTicks = startSec;
            long startTimescale = 1;
            for (Track track : tracks) {
                // Audio tracks report null here, since every sample of theirs is a sync sample.
                long[] syncSamples = track.getSyncSamples();
                if (syncSamples != null && syncSamples.length > 0) {
                    startTimescale = track.getTrackMetaData().getTimescale();
                    startTicks = syncSampleTimeAtOrBefore(track, syncSamples, startSec * startTimescale);
                    break;
                }
            }

            List<Track> clippedTracks = new ArrayList<>();
            for (Track track : tracks) {
                long timescale = track.getTrackMetaData().getTimescale();
                long[] durations = track.getSampleDurations();
                // Counts the samples that start before each cut point; those counts are the
                // first kept sample and the end (exclusive) of the kept samples.
                long startSample = 0;
                long endSample = 0;
                long time = 0;
                for (long duration : durations) {
                    if (time * startTimescale < startTicks * timescale) {
                        startSample++;
                    }
                    if (time < endSec * timescale) {
                        endSample++;
                    }
                    time += duration;
                }
                clippedTracks.add(new ClippedTrack(track, startSample, Math.max(startSample, endSample)));
            }
            movie.setTracks(clippedTracks);

            Container out = new DefaultMp4Builder().build(movie);
            long total = 0;
            for (Box box : out.getBoxes()) {
                total += box.getSize();
            }
            try (FileOutputStream fos = new FileOutputStream(dst); FileChannel fc = fos.getChannel()) {
                long written = 0;
                // Top-level boxes are written one by one so progress can be reported; the mdat
                // box holds nearly all the bytes, so progress moves in a few large steps.
                for (Box box : out.getBoxes()) {
                    box.getBox(fc);
                    written += box.getSize();
                    listener.onProgress((float) written / total);
                }
            }
        } catch (Throwable e) {
            // Throwable rather than Exception, so the caller always gets exactly one of the two
            // result callbacks, even on an error such as running out of memory.
            e.printStackTrace();
            // Removes any partly written output so a failed cut leaves no file behind.
            new File(dst).delete();
            listener.onFailure();
            return;
        }
        listener.onSuccess();
    }

    /**
     * Returns the decoding time, in the track's ticks, of the last sync sample starting at or
     * before the given time; syncSamples holds 1-based sample numbers in increasing order.
     */
    private static long syncSampleTimeAtOrBefore(Track track, long[] syncSamples, long ticks) {
        long[] durations = track.getSampleDurations();
        long result = 0;
        long time = 0;
        int syncIndex = 0;
        for (int i = 0; i < durations.length && time <= ticks; i++) {
            if (syncIndex < syncSamples.length && syncSamples[syncIndex] == i + 1) {
                result = time;
                syncIndex++;
            }
            time += durations[i];
        }
        return result;
    }
}

/*
 * Tests the video select screen (job 8): the MediaStore scan fills the grid, a tap returns the
 * video's Uri, an empty store shows a toast, and back cancels; and ImageViewLoadUtils, which loads
 * the thumbnails. The device's media store is played by a small ContentProvider registered for the
 * authority "media".
 */
package io.flutter.plugins.make.video.select;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import io.flutter.plugins.ImageViewLoadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectorVideoActivityTest {

    /**
     * Plays the device's media store: one row per id in videoIds, with the columns asked for.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself. start clears the list
         * and refills it before each activity.
         */
        static final List<Integer> videoIds = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has exactly the columns asked for, in the order asked for, so the
            // screen's column lookups work with whatever projection it passes.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int id : videoIds) {
                List<Object> row = new ArrayList<>();
                for (String column : projection) {
                    switch (column) {
                        case MediaStore.Video.Media._ID:
                            row.add(id);
                            break;
                        case MediaStore.Video.Media.SIZE:
                            // Gives each row a distinct size, for example 18432 bytes for id 9.
                            row.add(2048L * id);
                            break;
                        case MediaStore.Video.Media.DATE_MODIFIED:
                            // Larger ids look older: 7, 9 and 11 give 993, 991 and 989.
                            row.add(1000L - id);
                            break;
                        default:
                            // Every other column asked for gets a file-name string, for example
                            // video9.mp4.
                            row.add("video" + id + ".mp4");
                    }
                }
                cursor.addRow(row.toArray());
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static ActivityController<SelectorVideoActivity> start(Integer... ids) {
        // The list is static and outlives a test, so it is cleared before the new ids go in.
        MediaProvider.videoIds.clear();
        MediaProvider.videoIds.addAll(Arrays.asList(ids));
        // MediaStore.Video.Media.EXTERNAL_CONTENT_URI uses the authority media, so the screen's
        // query reaches this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return Robolectric.buildActivity(SelectorVideoActivity.class).setup();
    }

    private static ViewGroup content(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void listsTheScannedVideosAndReturnsTheTappedOne() throws InterruptedException {
        SelectorVideoActivity activity = start(7, 9, 11).get();
        // The grid is the root layout's second child. The first holds the title row.
        RecyclerView grid = (RecyclerView) content(activity).getChildAt(1);
        // The scan fills the adapter asynchronously, so the test waits for three items.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // Measuring and laying out by hand makes RecyclerView create item views. 1080 by 1920
        // gives room for all three.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(3, grid.getChildCount());
        assertTrue(grid.getChildAt(1).findViewById(io.flutter.plugins.imagepicker.R.id.playImageView) != null);

        // Position 1 is id 9 when the rows come in provider order, which the Uri check below
        // expects.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result Uri is EXTERNAL_CONTENT_URI with the tapped row's id appended.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 9),
                shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void noVideosShowsTheToastAndBackCancels() throws InterruptedException {
        SelectorVideoActivity activity = start().get();
        // An empty cursor leads to the toast while the screen stays open.
        waitFor(() -> "没有从当前设备中扫描到视频文件！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        ViewGroup titleRow = (ViewGroup) ((ViewGroup) content(activity).getChildAt(0)).getChildAt(0);
        // The first child of the title row is the back button.
        titleRow.getChildAt(0).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void imagesShowTheLoadingImageSkipTheCacheWhenAskedAndLoadBeforeLayout() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // A 4x4 PNG in the cache dir serves as a local image source for the loader.
        File png = new File(application.getCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView cached = new ImageView(application);
        // Fixed 4x4 layout params give the load a target size without a layout pass.
        cached.setLayoutParams(new ViewGroup.LayoutParams(4, 4));
        ImageViewLoadUtils.imageLoad(png.getPath(), cached);
        // app_loading shows until the image is there.
        assertNotNull(cached.getDrawable());
        // GlideBitmapDrawable replaces the loading image once the PNG has been decoded.
        waitFor(() -> cached.getDrawable() instanceof GlideBitmapDrawable);

        ImageView noCache = new ImageView(application);
        noCache.setLayoutParams(new ViewGroup.LayoutParams(4, 4));
        // The third argument asks the loader to skip the cache.
        ImageViewLoadUtils.imageLoad(png.getPath(), noCache, true);
        // Without the cache, the image loaded above is not taken at once from memory.
        assertFalse(noCache.getDrawable() instanceof GlideBitmapDrawable);

        // A view not laid out yet has no size; the image keeps its own.
        Bitmap[] bitmap = {null};
        // The callback must still get a bitmap even though this view has no size yet.
        ImageViewLoadUtils.getBitmap(new ImageView(application), png.getPath(), loaded -> bitmap[0] = loaded);
        waitFor(() -> bitmap[0] != null);
    }
}

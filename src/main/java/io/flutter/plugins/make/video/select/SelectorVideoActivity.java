/*
 * Shows a four-column grid of at most 50 device videos, newest first, and returns the tapped one
 * to the caller. onCreate starts a background MediaStore scan that caches one JPEG thumbnail per
 * video, then shows a progress dialog whose dismissal closes the screen. When the scan ends, the
 * UI thread dismisses the dialog without that listener and hands the list to the adapter. A tap
 * puts the video's content Uri into the launching Intent and finishes with RESULT_OK, while
 * onDestroy sets a flag that stops the scan early.
 */
package io.flutter.plugins.make.video.select;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import io.flutter.plugins.ImmersiveStatusBarUtil;
import io.flutter.plugins.ScreenUtils;
import io.flutter.plugins.imagepicker.R;
import io.flutter.plugins.make.video.edit.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SelectorVideoActivity extends Activity {

    private String tag = getClass().getSimpleName();

    /**
     * Upper bound on scanned videos; the scan loop stops as soon as the list reaches this size.
     */
    private int maxVideoNumber = 50;

    private List<MediaBean> mediaBeanList;

    private SelectorVideoListAdapter selectorVideoListAdapter;

    private ProgressDialog promptWaitDialog;

    /**
     * Set in onDestroy and polled by the scan thread after each row, so a closed screen stops the
     * scan.
     */
    boolean isDestroyed = false;

    ImmersiveStatusBarUtil immersiveStatusBarUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        immersiveStatusBarUtil = new ImmersiveStatusBarUtil();
        immersiveStatusBarUtil.init(this);
        immersiveStatusBarUtil.setStatusIconColor(this, true);
        readAllVideo(new Runnable() {
            @Override
            public void run() {
                // The listener is removed first so this dismissal does not call finish(); only a
                // dismissal the user causes, such as cancelling with the back key, closes the
                // screen.
                promptWaitDialog.setOnDismissListener(null);
                promptWaitDialog.dismiss();
                // A scan that finds nothing, or gets a null cursor, shows this toast and leaves
                // the grid empty while the screen stays open.
                if (mediaBeanList.size() <= 0) {
                    Toast.makeText(SelectorVideoActivity.this, "没有从当前设备中扫描到视频文件！", Toast.LENGTH_LONG).show();
                    return;
                }
                // The adapter receives the same list object, which is why the click handler can
                // index mediaBeanList with an adapter position.
                selectorVideoListAdapter.setNewData(mediaBeanList);
            }
        });
        // The dialog is created after the scan has started; this works because the completion is
        // posted to the UI thread and cannot run before onCreate returns.
        promptWaitDialog = new ProgressDialog(this);
        promptWaitDialog.show();
        promptWaitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        View contentView = buildLayout();
        setContentView(contentView);
    }

    View buildLayout() {
        LinearLayout mainContainer = new LinearLayout(this);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.addView(buildTitle());
        mainContainer.addView(buildListView());
        return mainContainer;
    }

    View buildTitle() {
        LinearLayout container = new LinearLayout(this);
        container.setBackgroundColor(Color.parseColor("#f8f8f8"));
        // Top padding equal to the status bar height keeps the title row below the status bar;
        // where init draws nothing behind the status bar, there is no padding.
        container.setPadding(0, immersiveStatusBarUtil.isSupportImmersiveStatusBar() ? immersiveStatusBarUtil.getStatusBarHeight(this) : 0, 0, 0);
        RelativeLayout titleContainer = new RelativeLayout(this);
        titleContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getSize(this, 43)));
        container.addView(titleContainer);
        {
            ImageView backImageView = new ImageView(this);
            backImageView.setImageResource(R.drawable.dark_back);
            backImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.getSize(this, 8.0), ScreenUtils.getSize(this, 15));
            layoutParams.leftMargin = ScreenUtils.getSize(this, 13);
            layoutParams.rightMargin = layoutParams.leftMargin;
            backImageView.setLayoutParams(layoutParams);
            LinearLayout backImageContainer = new LinearLayout(this);
            // The wrapper fills the title row's height, so the whole strip around the small arrow
            // is tappable.
            backImageContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            backImageContainer.setGravity(Gravity.CENTER);
            backImageContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing without setResult returns RESULT_CANCELED to the caller.
                    finish();
                }
            });
            backImageContainer.addView(backImageView);
            titleContainer.addView(backImageContainer);
        }
        {
            TextView titleTextView = new TextView(this);
            titleTextView.setText("选择视频");
            titleTextView.setTextColor(Color.parseColor("#ff333333"));
            titleTextView.setMaxLines(1);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            // Side padding of 50 keeps a long, centred title clear of the back arrow.
            titleTextView.setPadding(ScreenUtils.getSize(this, 50), 0, ScreenUtils.getSize(this, 50), 0);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getSize(this, 15.0));
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleTextView.setLayoutParams(relativeLayoutParams);
            titleContainer.addView(titleTextView);
        }
        return container;
    }

    View buildListView() {
        RecyclerView recyclerView = new RecyclerView(this);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Converts 2 dp to whole pixels by truncation; a density of 2.75 gives 5 px.
        int spacing = (int) (2 * getResources().getDisplayMetrics().density);
        // false means no outer gaps, and no Interpolator is set, so raw adapter positions pick the
        // column.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(gridLayoutManager.getSpanCount(), spacing, false));

        // Starts with no items; the list arrives in the scan's completion callback.
        selectorVideoListAdapter = new SelectorVideoListAdapter(null);
        recyclerView.setAdapter(selectorVideoListAdapter);
        selectorVideoListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                MediaBean mediaBean = mediaBeanList.get(position);
                clickVideoItem(mediaBean);
            }
        });
        return recyclerView;
    }

    void clickVideoItem(MediaBean mediaBean) {
        // 返回到调用者
        getIntent().setData(mediaBean.getVideoUri());
        SelectorVideoActivity.this.setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    private void readAllVideo(final Runnable completeRunnable) {
        // The list is created on the calling thread before the worker starts, so the completion
        // callback and the click handler see this same object.
        this.mediaBeanList = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // DATE_MODIFIED is requested so the query can sort on it.
                String[] projection = new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATE_MODIFIED,
                };
                // Sorted by modification time, newest first; a null cursor skips straight to the
                // completion callback.
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
                if (cursor != null) {
                    FileUtils fileUtils = new FileUtils();
                    // Thumbnails are cached in the directory FileUtils gives for "selectVideo",
                    // one file named by video id, so later scans reuse them.
                    File thumbDirFile = new File(fileUtils.getCacheFilePath(SelectorVideoActivity.this, "selectVideo"));
                    while (cursor.moveToNext()) {
                        int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                        Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        // size in KB
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)) / 1024;
                        String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                        File thumbFile = new File(thumbDirFile + File.separator + videoId);
                        // An existing file is a thumbnail cached by an earlier scan, so it is not
                        // generated again.
                        if (!thumbFile.exists()) {
                            if (!thumbDirFile.exists()) {
                                try {
                                    // mkdir creates only the last directory level, and a failure
                                    // is ignored; the FileOutputStream below then fails and no
                                    // file is written.
                                    thumbDirFile.mkdir();
                                } catch (Throwable e) {
                                }
                            }
                            // If no bitmap comes back, nothing is written, yet the bean below
                            // still gets this path, which then names no file.
                            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
                            if (bitmap != null) {
                                FileOutputStream fileOutputStream = null;
                                try {
                                    fileOutputStream = new FileOutputStream(thumbFile);
                                } catch (Throwable e) {
                                }
                                if (fileOutputStream != null) {
                                    try {
                                        // Written as JPEG at quality 100, although the file name
                                        // has no extension.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                    } catch (Throwable e) {
                                    }
                                }
                                try {
                                    fileOutputStream.close();
                                } catch (Throwable e) {
                                }
                                // Frees the bitmap's pixel memory once it has been written, since
                                // each row loads a new one.
                                bitmap.recycle();
                            }
                        }
                        String thumbPath = thumbFile.getAbsolutePath();
                        MediaBean mediaBean = new MediaBean(0, size, displayName, videoUri, null, thumbPath);
                        mediaBeanList.add(mediaBean);
                        // Checked after the add, so the list holds at most maxVideoNumber entries.
                        if (mediaBeanList.size() >= maxVideoNumber) {
                            break;
                        }
                        if (isDestroyed) {
                            break;
                        }
                    }
                    cursor.close();
                }
                if (completeRunnable != null) {
                    // The completion touches the dialog and the adapter, so it must run on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            completeRunnable.run();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read by the scan thread to stop after the row it is working on.
        isDestroyed = true;
    }

}

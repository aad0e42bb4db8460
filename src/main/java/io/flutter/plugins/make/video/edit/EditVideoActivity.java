/*
 * Shows a full-screen video editing screen: a title bar with a back button, a centred "编辑" title
 * and a "保存" save label, above a VideoEditView built from the video Uri and record time passed in
 * the starting Intent. Resume, pause and destroy calls are passed on to the edit view. Tapping
 * save shows a progress dialog and asks the edit view to write an mp4 to a new cache path. On
 * success that path goes back to the caller as the "editFile" extra with RESULT_OK; on failure the
 * dialog closes and a toast appears.
 */
package io.flutter.plugins.make.video.edit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.flutter.plugins.ImmersiveStatusBarUtil;
import io.flutter.plugins.ScreenUtils;
import io.flutter.plugins.imagepicker.R;

public class EditVideoActivity extends Activity {

    private  Uri videoUriPath;
    VideoEditView videoEditView;
    ImmersiveStatusBarUtil immersiveStatusBarUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is built, because buildEditVideo hands it straight to the edit
        // view; a missing extra gives null.
        videoUriPath = getIntent().getParcelableExtra("videoUriPath");
        immersiveStatusBarUtil = new ImmersiveStatusBarUtil();
        // The helper must be set up before buildLayout, because buildTitle reads the status bar
        // height from it for its top padding.
        immersiveStatusBarUtil.init(this);
        immersiveStatusBarUtil.setStatusIconColor(this, true);
        setContentView(buildLayout());
        // Created here because onDestroy dismisses it without a null check and clickMake shows it.
        waitDialog = new ProgressDialog(this);

    }

    View buildLayout() {
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(buildTitle());
        rootLayout.addView(buildEditVideo());
        return rootLayout;
    }

    View buildTitle() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.parseColor("#fff8f8f8"));
        // Top padding equal to the status bar height keeps the bar's content below the immersive
        // status bar; where init draws nothing behind the status bar, there is no padding.
        linearLayout.setPadding(0, immersiveStatusBarUtil.isSupportImmersiveStatusBar() ? immersiveStatusBarUtil.getStatusBarHeight(this) : 0, 0, 0);

        RelativeLayout body = new RelativeLayout(this);
        LinearLayout.LayoutParams bodyLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getSize(this, 43));
        body.setLayoutParams(bodyLayoutParams);
        linearLayout.addView(body);

        ImageView backImageView = new ImageView(this);
        backImageView.setImageResource(R.drawable.dark_back);
        backImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtils.getSize(this, 8), ScreenUtils.getSize(this, 15));
        layoutParams.leftMargin = ScreenUtils.getSize(this, 13);
        layoutParams.rightMargin = layoutParams.leftMargin;
        backImageView.setLayoutParams(layoutParams);

        LinearLayout back = new LinearLayout(this);
        // The container fills the full bar height, so the whole left strip takes taps, not only
        // the small arrow.
        back.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        back.setGravity(Gravity.CENTER);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
                finish();
            }
        });
        back.addView(backImageView);
        body.addView(back);

        TextView makeTextView = new TextView(this);
        makeTextView.setText("保存");
        makeTextView.setTextColor(Color.parseColor("#ff333333"));
        makeTextView.setMaxLines(1);
        makeTextView.setEllipsize(TextUtils.TruncateAt.END);
        makeTextView.setPadding(0, 0, ScreenUtils.getSize(this, 13), 0);
        makeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getSize(this, 15));
        RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        makeTextView.setLayoutParams(rightLayoutParams);
        makeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMake();
            }
        });
        body.addView(makeTextView);


        TextView titleTextView = new TextView(this);
        titleTextView.setText("编辑");
        titleTextView.setTextColor(Color.parseColor("#ff333333"));
        titleTextView.setMaxLines(1);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The 50-unit side padding keeps a long, ellipsized title clear of the back button and the
        // save label.
        titleTextView.setPadding(ScreenUtils.getSize(this, 50), 0, ScreenUtils.getSize(this, 50), 0);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getSize(this, 15));
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTextView.setLayoutParams(centerParams);
        body.addView(titleTextView);

        return linearLayout;
    }

    View buildEditVideo() {
        videoEditView = new VideoEditView(this, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        videoEditView.setLayoutParams(layoutParams);
        // The record_time extra is multiplied by 1000, so the default of 10 reaches init as 10000.
        videoEditView.init(videoUriPath, getIntent().getIntExtra("record_time", 10) * 1000);
        videoEditView.setPadding(0, 0, 0, ScreenUtils.getSize(this, 50));
        return videoEditView;
    }

    protected void onResume() {
        super.onResume();
        if (videoEditView != null) {
            videoEditView.onResume();
        }
    }

    protected void onPause() {
        super.onPause();
        if (videoEditView != null) {
            videoEditView.onPause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the dialog window is not left attached to the activity being
        // destroyed.
        waitDialog.dismiss();
        if (videoEditView != null) {
            videoEditView.destroy();
        }
    }

    private ProgressDialog waitDialog;

    void clickMake() {
        // If the dialog is dismissed while saving, for example with the back key, the activity
        // finishes with no result.
        waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        waitDialog.show();
        FileUtils fileUtils = new FileUtils();
        // The name is the current milliseconds plus ".mp4" in the external cache directory.
        String newFilePath = fileUtils.getNewFilePath(this, "mp4");
        videoEditView.outVideoFile(newFilePath, new Runnable() {
            @Override
            public void run() {
                // If the dialog was already dismissed, the activity is already finishing, so no
                // result is set.
                if (waitDialog.isShowing()) {
                    // The result reuses the starting Intent, so its original extras go back
                    // together with the new path.
                    getIntent().putExtra("editFile", newFilePath);
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The listener is removed first, so closing the dialog on failure does not finish
                // the activity and the user can tap save again.
                waitDialog.setOnDismissListener(null);
                waitDialog.dismiss();
                Toast.makeText(EditVideoActivity.this, "编辑失败，请重试", Toast.LENGTH_LONG).show();
            }
        });
    }

}

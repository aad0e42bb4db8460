/*
 * Builds a page entirely in code: a title bar over a WebView, configured from intent extras.
 * onCreate makes the status bar transparent with dark icons, then stacks the title bar and the web
 * view in a white vertical layout. The title bar pads itself by the status bar height. It has a
 * back area that finishes the activity, and a share button only when "isEnableShare" is true. The
 * web view renders "src" as HTML for type 1 or loads it as a URL for type 2, the default. The
 * webView field keeps the view so onDestroy can release it.
 */
package com.cc.flutter.native_page_web_view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WebViewActivity extends Activity {
    /**
     * Holds the activity itself; it is set in onCreate before buildWebView reads it.
     */
    Context context;
    WebView webView;
    ImmersiveStatusBarUtil immersiveStatusBarUtil = new ImmersiveStatusBarUtil();
    /**
     * Used when the "type" extra is absent, so "src" is then loaded as a URL.
     */
    final int defaultType = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        immersiveStatusBarUtil.init(this);
        // Runs after init because init overwrites the decor view's system UI flags, which would
        // drop the light-status-bar flag set here.
        immersiveStatusBarUtil.setStatusIconColor(this, true);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(buildTitle());
        // Added second with MATCH_PARENT height, so the web view fills whatever height the title
        // bar leaves.
        linearLayout.addView(buildWebView());
        setContentView(linearLayout);
    }

    View buildTitle() {
        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setBackgroundColor(Color.parseColor("#fff8f8f8"));
        // The layout flags set by init let content draw under the status bar, so this top padding
        // keeps the 43-unit row below it; where init sets none, there is no padding.
        titleBar.setPadding(0, immersiveStatusBarUtil.isSupportImmersiveStatusBar() ? immersiveStatusBarUtil.getStatusBarHeight(this) : 0, 0, 0);
        RelativeLayout rootView = new RelativeLayout(this);
        // Row height scales with screen width; on a 1080 px wide screen, 1080 / 320 * 43 = 145 px.
        rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getSize(43)));
        ImageView back = new ImageView(this);
        back.setImageResource(R.drawable.dark_back);
        back.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams backLayoutParams = new LinearLayout.LayoutParams(getSize(8), getSize(15));
        backLayoutParams.leftMargin = getSize(13);
        // The equal margins on both sides widen the tappable area around the small 8x15 icon.
        backLayoutParams.rightMargin = backLayoutParams.leftMargin;
        back.setLayoutParams(backLayoutParams);
        LinearLayout backRootView = new LinearLayout(this);
        // Spans the full bar height, so taps anywhere beside the arrow, margins included, close
        // the page.
        backRootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backRootView.setGravity(Gravity.CENTER);
        backRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backRootView.addView(back);
        rootView.addView(backRootView);

        // A missing extra counts as false, so no share button is built.
        if (getIntent().getBooleanExtra("isEnableShare", false)) {
            ImageView share = new ImageView(this);
            share.setImageResource(R.drawable.share);
            share.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams shareParam = new LinearLayout.LayoutParams(getSize(20), getSize(20));
            share.setLayoutParams(shareParam);

            LinearLayout shareRootView = new LinearLayout(this);
            shareRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickShare();
                }
            });
            RelativeLayout.LayoutParams shareRootViewParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            shareRootViewParam.addRule(RelativeLayout.CENTER_VERTICAL);
            shareRootViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            shareRootView.setLayoutParams(shareRootViewParam);
            shareRootView.setGravity(Gravity.CENTER);
            // The 13-unit side padding gives the icon a larger touch target and keeps it off the
            // right edge.
            shareRootView.setPadding(getSize(13), 0, getSize(13), 0);
            shareRootView.addView(share);
            rootView.addView(shareRootView);
        }

        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        title.setTextColor(Color.parseColor("#ff333333"));
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        // The 50-unit side padding keeps the centred, single-line, ellipsized title clear of the
        // back and share areas.
        title.setPadding(getSize(50), 0, getSize(50), 0);
        // Pixel units, because getSize already returns pixels and must not be scaled again by
        // density.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSize(15));
        RelativeLayout.LayoutParams titleLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.setLayoutParams(titleLayoutParam);

        rootView.addView(title);
        titleBar.addView(rootView);
        return titleBar;
    }

    View buildWebView() {
        webView = new WebView(context);
        // A transparent background lets the white parent show until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        // With a WebViewClient set, followed links load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        String body = getIntent().getStringExtra("src");
        // A missing "src" becomes empty, so neither load call gets null.
        if (body == null)
            body = "";

        int type = getIntent().getIntExtra("type", defaultType);
        // Any type other than 1 or 2 loads nothing and leaves the view blank.
        switch (type) {
            case 1:
                // Without a base URL, relative links in the HTML have nothing to resolve against.
                webView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
                break;
            case 2:
                webView.loadUrl(body);
                break;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        return webView;
    }

    private int getSize(double size) {
        return ScreenUtils.getSize(this, size);
    }

    void clickShare() {
        // Either extra may be absent and passed as null.
        ShareDialog shareDialog = new ShareDialog(this, getIntent().getStringExtra("contentTitle"), getIntent().getStringExtra("webPageUrl"));
        shareDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard covers the case where buildWebView never ran and the field is still null.
        if (webView != null)
            webView.destroy();
    }
}

/*
 * Full-width dialog anchored at the bottom, with a chat tile, a timeline tile and a cancel bar,
 * all built in code and sized with ScreenUtils. Tapping a tile sends the stored title and page URL
 * as a web-page message through the WeChat Open SDK, with the launcher icon as a PNG thumbnail, and
 * then dismisses the dialog. The SDK client is created and registered when the dialog
 * attaches to its window and unregistered on detach, so it exists only while the dialog is shown.
 */
package com.cc.flutter.native_page_web_view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ShareDialog extends Dialog {
    private String appId = "YOUR_WECHAT_APP_ID";
    private IWXAPI wxapi;
    private String shareTitle;
    private String shareWebPageUrl;
    public ShareDialog(Context context,String shareTitle,String shareWebPageUrl) {
        super(context, R.style.NativePageWebViewFullDialogTheme);
        this.shareTitle = shareTitle;
        this.shareWebPageUrl = shareWebPageUrl;
        // The view is built in the constructor, where getContext already returns the context
        // passed to super.
        View view = buildView();
        super.setContentView(view);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        // Removing the decor padding lets the MATCH_PARENT width reach both screen edges.
        win.getDecorView().setPadding(0,0,0,0);
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        layoutParams.width =  ViewGroup.LayoutParams.MATCH_PARENT;
        // Bottom gravity anchors the dialog like a sheet at the foot of the screen.
        layoutParams.gravity  = Gravity.BOTTOM;
        win.setAttributes(layoutParams);
        // Clearing both flags makes the window focusable and restores its normal input-method
        // behaviour.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // wxapi is created and registered here, so click handlers may use it only while the dialog
        // is attached.
        wxapi = WXAPIFactory.createWXAPI(getContext(),null);
        wxapi.registerApp(appId);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        wxapi.unregisterApp();
    }

    private View buildView() {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout shareRow = new LinearLayout(context);
        shareRow.setBackgroundColor(Color.WHITE);
        shareRow.setOrientation(LinearLayout.HORIZONTAL);
        // Each tile has width 0 and weight 1, so the two tiles split the row equally.
        shareRow.addView(buildShareItem("好友", R.drawable.wx_friend, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickWx();
            }
        }));
        // 朋友圈
        shareRow.addView(buildShareItem("朋友圈", R.drawable.wx_time_line, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTimeLine();
            }
        }));
        layout.addView(shareRow);
        // 隔开一点
        View v = new View(context);
        // Separator one scaled unit tall, e.g. 3 px at width 1080.
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getSize(context,1)));
        v.setBackgroundColor(Color.parseColor("#fff2f2f2"));
        layout.addView(v);
        layout.addView(buildCancel());
        return layout;
    }

    private View buildCancel() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The whole 40-unit row takes the click, not only the text.
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ScreenUtils.getSize(getContext(),40)));
        layout.setBackgroundColor(Color.WHITE);
        layout.setGravity(Gravity.CENTER
        );
        TextView view = new TextView(getContext());
        view.setText("取消");
        // COMPLEX_UNIT_PX is used because ScreenUtils already returns pixels.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getSize(getContext(),15));
        view.setTextColor(Color.parseColor("#ff666666"));
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(view);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareDialog.this.dismiss();
            }
        });
        return layout;
    }

    private View buildShareItem(String text, int imageResource, View.OnClickListener listener) {
        Context context = this.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(0, ScreenUtils.getSize(context,10), 0, ScreenUtils.getSize(context,10));
        // Zero width plus weight 1 shares the horizontal row among tiles.
        layout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.setOnClickListener(listener);
        // 图片
        ImageView view = new ImageView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getSize(context,30), ScreenUtils.getSize(context,30)));
        // FIT_XY stretches the icon to fill the 30-by-30 unit square, whatever its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageResource(imageResource);
        layout.addView(view);
        // 文字
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,ScreenUtils.getSize(getContext(),12));
        tv.setTextColor(Color.parseColor("#ff666666"));
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setPadding(0, ScreenUtils.getSize(context,5), 0, 0);
        layout.addView(tv);
        return layout;

    }

    private void clickWx() {
        // Without WeChat installed, only a toast is shown and nothing is sent. The dialog is
        // dismissed only after the client is used, because the detach unregisters it.
        if (!wxapi.isWXAppInstalled()) {
            this.dismiss();
            Toast.makeText(getContext(), "请安装微信后再使用该功能", Toast.LENGTH_LONG).show();
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareWebPageUrl;
        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = shareTitle;
        mediaMessage.description = "";
        Bitmap thumb = BitmapFactory.decodeResource(this.getContext().getResources(), R.mipmap.ic_launcher);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
        mediaMessage.thumbData = stream.toByteArray();
        //释放
        try {
            // Closing a ByteArrayOutputStream has no effect; the bytes were already copied out by
            // toByteArray.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //请求标识，与微信交互中标识用
        req.transaction = "Req"+System.currentTimeMillis();
        req.message = mediaMessage;
        // WXSceneSession sends to a chat; clickTimeLine differs only in using the timeline scene.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq(req);
        this.dismiss();
    }

    /**
     * Same steps as clickWx, except the message goes to the timeline scene.
     */
    private void clickTimeLine() {
        if (!wxapi.isWXAppInstalled()) {
            this.dismiss();
            Toast.makeText(getContext(), "请安装微信后再使用该功能", Toast.LENGTH_LONG).show();
            return;
        }
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareWebPageUrl;
        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = shareTitle;
        mediaMessage.description = "";
        Bitmap thumb = BitmapFactory.decodeResource(this.getContext().getResources(), R.mipmap.ic_launcher);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, stream);
        mediaMessage.thumbData = stream.toByteArray();
        //释放
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        //请求标识，与微信交互中标识用
        req.transaction = "Req"+System.currentTimeMillis();
        req.message = mediaMessage;
        // Timeline scene posts the page to the user's moments instead of a chat.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        wxapi.sendReq(req);
        this.dismiss();
    }
}

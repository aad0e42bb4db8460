/*
 * On API 23 and later, lets a window draw behind a transparent status bar and pads a chosen view
 * by the status bar height. It also picks dark or light status bar icons from that view's solid
 * background colour. immersiveStatusBar performs these steps in order: window setup first, then
 * padding, then icon colour. Navigation bar icon colour is set separately and only on API 26 and
 * later.
 */
package com.cc.flutter.native_page_web_view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 沉浸状态栏
 */
public class ImmersiveStatusBarUtil {

   public  int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's "status_bar_height" dimension by name; an id of 0 means it was
        // not found, and the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
   /**
    * init must run first, because the padding only makes sense once content is laid out under the
    * status bar.
    */
   public void immersiveStatusBar(Activity activity,int contentViewId){
       this.init(activity);//沉浸式状态栏
       this.setTitlePaddingTopAndStatusBarIconColor(activity,contentViewId);//状态栏图标颜色适配
   }
    public void setTitlePaddingTopAndStatusBarIconColor(Activity activity,int contentViewId){
        // Searches for contentViewId under the activity's android.R.id.content root.
        this.setTitlePaddingTopAndStatusBarIconColor(activity.findViewById(android.R.id.content),contentViewId);
    }
    public void setTitlePaddingTopAndStatusBarIconColor(View rootView, int contentViewId) {

        setTitlePaddingTop(rootView,contentViewId);
        setStatusBarIconColor(rootView,contentViewId);
    }



    public void setStatusBarIconColor(View rootView,int contentViewId) {

        if (!isSupportImmersiveStatusBar()) {
            return;
        }

        ViewGroup contentView = rootView.findViewById(contentViewId);
        if (contentView == null) {
            return;
        }
        Drawable background = contentView.getBackground();
        // Only a ColorDrawable has a single colour to test; gradient or image backgrounds leave
        // the icon colour unchanged.
        if (background == null || !(background instanceof ColorDrawable)) {

            return;
        }

        int color = ((ColorDrawable) background).getColor();
        // Grey runs from 0 to 255; anything above 225 counts as bright and gets dark icons. White
        // gives 255, so dark icons, while grey 200 keeps light icons.
        boolean black = toGrey(color) > 225;
        // Requires that the view's context is an Activity, or the cast throws ClassCastException.
        setStatusIconColor((Activity)rootView.getContext(), black);
    }

    public void setTitlePaddingTop(View rootView, int contentViewId) {
        if (!isSupportImmersiveStatusBar()) {
            return;
        }

        ViewGroup titleBar = rootView.findViewById(contentViewId);
        if (titleBar == null) {
            return;
        }
        int paddingTop = getStatusBarHeight(rootView.getContext().getApplicationContext());
        // Sets the top padding outright instead of adding to it, so repeated calls do not stack;
        // the other sides are kept.
        titleBar.setPadding(titleBar.getPaddingLeft(), paddingTop, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }

    private int toGrey(int color) {
        int blue = Color.blue(color);
        int green = Color.green(color);
        int red = Color.red(color);
        // The weights 38+75+15 sum to 128, so the shift by 7 divides by 128, giving fixed-point
        // luminance. Pure red gives 255*38>>7 = 75.
        return (red * 38 + green * 75 + blue * 15) >> 7;
    }

    public boolean isSupportImmersiveStatusBar() {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, used for dark icons, exists from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        } else {
            return false;
        }
    }

    public void init(Activity activity) {
        if (!isSupportImmersiveStatusBar()) {
            return;
        }
        setBarTranslucent(activity);
        // Replaces the existing system UI flags. LAYOUT_FULLSCREEN lets content extend under the
        // status bar, and LAYOUT_STABLE keeps insets steady.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public void setBarTranslucent(Activity activity) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public boolean isSupportUpdateNavigationIconColor() {
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return true;
        } else {
            return false;
        }
    }

    public void setNavigationIconColor(Activity activity, boolean black) {
        if (!isSupportUpdateNavigationIconColor()) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        int systemUiVisibilityNew = systemUiVisibility;
        // OR sets and AND-NOT clears only the light bit, so every other flag already on the decor
        // view stays as it was.
        if (black) {
            systemUiVisibilityNew = systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            systemUiVisibilityNew = systemUiVisibility & ~ View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decorView.setSystemUiVisibility(systemUiVisibilityNew);
    }

    public void setStatusIconColor(Activity activity, boolean black) {
        // Below API 23 nothing is changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

        } else {
            View decorView = activity.getWindow().getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            int systemUiVisibilityNew = systemUiVisibility;
            if (black) {
                systemUiVisibilityNew = systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                systemUiVisibilityNew = systemUiVisibility & ~ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(systemUiVisibilityNew);
        }
    }
}

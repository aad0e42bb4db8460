/*
 * On API 23 and later, makes the status bar transparent with content drawn behind it. It then
 * compensates by padding a chosen root layout down by the status bar height. It also picks dark or
 * light status icons from that layout's solid background colour. init must run first, because it
 * replaces the window's system UI flags; immersiveStatusBar does init and then the adjustments.
 * Navigation bar icon colour changes only on API 26 and later; below these levels the methods
 * return without changing anything.
 */
package io.flutter.plugins;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ImmersiveStatusBarUtil {

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Looks up the system dimension by name; a missing resource gives 0, and the method then
        // returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    // 沉浸式状态栏
    public void immersiveStatusBar(Activity activity, int linearLayoutRootId) {
        // Order matters: the icon colour set afterwards would be wiped by init's flag reset if
        // called before it.
        init(activity);
        setTitlePaddingTopAndStatusBarIconColor(activity, linearLayoutRootId);
    }

    // 调整头部与状态栏顶部的距离，避免遮挡
    public void setTitlePaddingTopAndStatusBarIconColor(Activity activity, int linearLayoutRootId) {
        setTitlePaddingTopAndStatusBarIconColor(activity.findViewById(android.R.id.content), linearLayoutRootId);
    }

    // 调整头部与状态栏顶部的距离，避免遮挡
    public void setTitlePaddingTopAndStatusBarIconColor(View activityRootView, int linearLayoutRootId) {
        setTitlePaddingTop(activityRootView, linearLayoutRootId);
        setStatusBarIconColor(activityRootView, linearLayoutRootId);
    }

    // 根据背景的颜色 自适应调整状态栏图标颜色（暗黑与高亮）
    public void setStatusBarIconColor(View activityRootView, int linearLayoutRootId) {
        if (!isSupportImmersiveStatusBar()) return;
        ViewGroup linearLayout = activityRootView.findViewById(linearLayoutRootId);
        if (linearLayout != null) {
            Drawable background = linearLayout.getBackground();
            // Only a plain colour background counts; images or gradients leave the icons
            // unchanged.
            if (background != null && background instanceof ColorDrawable) {
                int color = ((ColorDrawable) background).getColor();
                // Above 225 the background counts as light, so icons turn dark; #f8f8f8 gives grey
                // 248.
                boolean isLight = toGrey(color) > 225;
                // The root view's context must be an Activity, or this cast throws.
                setStatusIconColor((Activity) activityRootView.getContext(), isLight);
            }
        }
    }

    // 调整头部与状态栏顶部的距离，避免遮挡
    public void setTitlePaddingTop(View activityRootView, int linearLayoutRootId) {
        if (!isSupportImmersiveStatusBar()) return;
        ViewGroup linearLayout = activityRootView.findViewById(linearLayoutRootId);
        if (linearLayout != null) {
            int statusBarHeight = getStatusBarHeight(activityRootView.getContext().getApplicationContext());// px
            // The top padding is replaced rather than added to, so repeated calls don't stack.
            linearLayout.setPadding(linearLayout.getPaddingLeft(), statusBarHeight, linearLayout.getPaddingRight(), linearLayout.getPaddingBottom());
        }
    }

    /**
     * 计算生成灰度值
     */
    private int toGrey(int color) {
        // The weights 38, 75 and 15 add up to 128, so >> 7 averages to 0..255; white gives 255 *
        // 128 >> 7 = 255.
        return ((Color.blue(color) * 15 + Color.green(color) * 75 + Color.red(color) * 38) >> 7);
    }

    public boolean isSupportImmersiveStatusBar() {
        // 6.0及以上
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    // 沉浸式状态栏
    public void init(Activity activity) {
        if (!isSupportImmersiveStatusBar()) return;
        setBarTranslucent(activity);
        // The layout flags let content draw under the status bar; this call replaces any flags set
        // earlier.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 全透明
     */
    public void setBarTranslucent(Activity activity) {
        // The window must draw system bar backgrounds for setStatusBarColor to take effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public boolean isSupportUpdateNavigationIconColor() {
        // 8.0及以上
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * 设置应用的导航栏图标的颜色风格，黑色的还是白色的（支持8以上，不支持的不作处理）
     *
     * @param isBlack  是否是黑色風格
     */
    public void setNavigationIconColor(Activity activity, boolean isBlack) {
        if (!isSupportUpdateNavigationIconColor()) return;
        View rootView = activity.getWindow().getDecorView();
        // The flags are read, modified and written back, so layout flags from init survive.
        int flags = rootView.getSystemUiVisibility();

        if (isBlack) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;  // 黑色的
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR; // 白色的
        }
        rootView.setSystemUiVisibility(flags);
    }

    /**
     * 設置應用的狀態欄的圖標的顏色風格，黑色還是白色
     *
     * @param isBlack  是否是黑色風格
     */
    public void setStatusIconColor(Activity activity, boolean isBlack) {
        // Same API 23 threshold as isSupportImmersiveStatusBar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View rootView = activity.getWindow().getDecorView();
        int flags = rootView.getSystemUiVisibility();

        if (isBlack) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 黑色的
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 白色的
        }
        rootView.setSystemUiVisibility(flags);
    }
}

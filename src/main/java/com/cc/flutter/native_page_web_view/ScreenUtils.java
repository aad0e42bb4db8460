/*
 * Scales sizes designed for a 320-unit-wide screen to pixels. For example, getSize(ctx,15) at
 * width 1080 gives (int)(1080/320*15) = 50.
 */
package com.cc.flutter.native_page_web_view;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    private   static  double designWidth =320.0;
    public static int getSize(Context context,double size){
         DisplayMetrics  displayMetrics = context.getResources().getDisplayMetrics();
        return (int) ( displayMetrics.widthPixels /designWidth*size);
    }
}

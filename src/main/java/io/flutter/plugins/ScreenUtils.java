/*
 * Converts design sizes to pixels, with the screen width taken as 320 units; at 1080 px, size 10
 * gives 33.
 */
package io.flutter.plugins;

import android.content.Context;

public class ScreenUtils {
    private static double designWidth = 320;

    public static int getSize(Context context, double size) {
        return (int) (context.getResources().getDisplayMetrics().widthPixels / designWidth * size);
    }
}

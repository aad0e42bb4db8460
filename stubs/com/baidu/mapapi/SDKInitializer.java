/*
 * Stand-in for the Baidu map SDK's SDKInitializer (the Baidu map SDK, a sign-in backed map
 * service, is not part of this project): initialize does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context applicationContext) {
    }
}

/*
 * Stand-in for the Baidu map Flutter plug-in's BmfContextHelper (the Baidu map SDK, a sign-in
 * backed map service, is not part of this project): it only keeps the context it is given.
 */
package com.baidu.flutter_bmfbase;

import android.content.Context;

public class BmfContextHelper {
    public static Context sContext;
}

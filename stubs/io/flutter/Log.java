/*
 * Stand-in for Flutter's io.flutter.Log (the Flutter engine is not part of this project): only
 * the call the app makes, handed on to android.util.Log.
 */
package io.flutter;

public final class Log {
    private Log() { }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }
}

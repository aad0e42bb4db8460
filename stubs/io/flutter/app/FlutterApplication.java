/*
 * Stand-in for Flutter's FlutterApplication (the Flutter engine is not part of this project): a
 * plain Application for MyApplication to extend.
 */
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}

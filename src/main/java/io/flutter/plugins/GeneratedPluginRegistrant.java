/*
 * Registers the app's Flutter plug-ins with the engine; FlutterActivity looks this class up by
 * name when it creates its engine.
 */
package io.flutter.plugins;

import com.cc.flutter.native_page_web_view.NativePageWebViewPlugin;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new NativePageWebViewPlugin());
    }
}

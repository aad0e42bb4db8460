/*
 * Stand-in for Flutter's FlutterEngine (the Flutter engine, a renderer and Dart host, is not part
 * of this project): it holds the DartExecutor that carries the channels and the plug-ins added to
 * it, each attached with a FlutterPluginBinding.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class FlutterEngine {
    private final Context applicationContext;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Plugins plugins = new Plugins();

    public FlutterEngine(Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public class Plugins {
        public void add(FlutterPlugin plugin) {
            plugin.onAttachedToEngine(
                    new FlutterPlugin.FlutterPluginBinding(applicationContext, FlutterEngine.this));
        }
    }
}

/*
 * Stand-in for Flutter's ShimPluginRegistry (the Flutter engine is not part of this project): how
 * the host hands a Registrar on its engine to a plug-in registered through registerWith.
 */
package io.flutter.embedding.engine.plugins.shim;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

public class ShimPluginRegistry {
    private final FlutterEngine flutterEngine;
    private final Context applicationContext;

    public ShimPluginRegistry(FlutterEngine flutterEngine, Context context) {
        this.flutterEngine = flutterEngine;
        this.applicationContext = context.getApplicationContext();
    }

    public PluginRegistry.Registrar registrarFor(String pluginKey) {
        return new PluginRegistry.Registrar() {
            @Override
            public BinaryMessenger messenger() {
                return flutterEngine.getDartExecutor();
            }

            @Override
            public Context context() {
                return applicationContext;
            }
        };
    }
}

/*
 * Stand-in for Flutter's PluginRegistry (the Flutter engine is not part of this project): the
 * Registrar that the host hands to a plug-in's registerWith.
 */
package io.flutter.plugin.common;

import android.content.Context;

public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();

        /** The application context. */
        Context context();
    }
}

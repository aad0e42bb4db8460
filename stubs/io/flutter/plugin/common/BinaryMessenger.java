/*
 * Stand-in for Flutter's BinaryMessenger (the Flutter engine is not part of this project). The
 * real one carries encoded bytes between Dart and the platform; this one keeps, for each channel
 * name, the handler that a MethodChannel sets, and hands it the calls that the Dart side sends.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets, or with null clears, the handler of the named channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}

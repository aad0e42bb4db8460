/*
 * Flutter plugin on the "native_page_web_view" channel. An "open" call copies its map arguments
 * into Intent extras and starts WebViewActivity from the application context. It can be registered
 * through the engine binding or through registerWith.
 */
package com.cc.flutter.native_page_web_view;

import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

public class NativePageWebViewPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;
  /**
   * Kept so open can reach the application context.
   */
  private FlutterPluginBinding flutterPluginBinding;
  /**
   * The application context when registered through registerWith, where there is no binding.
   */
  private Context registrarContext;
  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    this.flutterPluginBinding = flutterPluginBinding;
    channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "native_page_web_view");
    channel.setMethodCallHandler(this);
  }

  // Registration through the older Registrar-based plugin API.
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "native_page_web_view");
    NativePageWebViewPlugin plugin = new NativePageWebViewPlugin();
    plugin.registrarContext = registrar.context();
    channel.setMethodCallHandler(plugin);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // "open" answers true after starting the activity; any other method answers notImplemented.
    if (call.method.equals("open")) {
      open(call);
      result.success(true);
    } else {
      result.notImplemented();
    }
  }

  void open(MethodCall call){
    Map<String,Object> map ;
    try{
       // A failed cast returns without starting anything, although onMethodCall still answers
       // true.
       map = (Map<String, Object>) call.arguments;
    }catch (Throwable e){
     return;
    }
    Context context = flutterPluginBinding != null ? flutterPluginBinding.getApplicationContext() : registrarContext;
    Intent intent  = new Intent(context,WebViewActivity.class);
    intent.putExtra("title",(String) map.get("title"));
    intent.putExtra("src",(String) map.get("src"));
    // The "type" entry must be present as an integer, because the unboxing cast throws on null.
    intent.putExtra("type",(int) map.get("type"));
    intent.putExtra("webPageUrl",(String) map.get("webPageUrl"));
    intent.putExtra("isEnableShare",(Boolean) map.get("isEnableShare"));
    intent.putExtra("contentTitle",(String) map.get("contentTitle"));
    // Starting an activity from an application context requires FLAG_ACTIVITY_NEW_TASK.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // Clears the handler so no further calls reach this instance after detachment.
    channel.setMethodCallHandler(null);
  }
}

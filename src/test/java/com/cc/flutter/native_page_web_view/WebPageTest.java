/*
 * Tests the web page plug-in: "open" through either registration (job 5), WebViewActivity's title,
 * loading and back (job 6), and ShareDialog with and without WeChat (job 7).
 */
package com.cc.flutter.native_page_web_view;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.main.MainActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.shim.ShimPluginRegistry;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * The Robolectric application: the standalone engine, the shim registrar and the queue of
     * started intents all come from it.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void openStartsWebViewActivityThroughEitherRegistration() {
        // One map goes through both engines, so both registrations must turn title, type and
        // isEnableShare into the same intent extras.
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("title", "T");
        arguments.put("src", "<h1>hi</h1>");
        arguments.put("type", 1);
        arguments.put("isEnableShare", true);
        // Only the standalone engine gets registerWith below, so the host's own engine must
        // already carry the plug-in for the first pass to succeed.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterEngine engine = new FlutterEngine(application);
        NativePageWebViewPlugin.registerWith(new ShimPluginRegistry(engine, application).registrarFor("web"));
        for (FlutterEngine each : new FlutterEngine[]{host.getFlutterEngine(), engine}) {
            // A one-element array lets the anonymous Result store the reply. The assert reads it
            // straight after send, so the test depends on the reply arriving before send returns.
            Object[] reply = {null};
            each.getDartExecutor().send("native_page_web_view", new MethodCall("open", arguments),
                    new MethodChannel.Result() {
                        @Override
                        public void success(Object result) {
                            reply[0] = result;
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                        }

                        @Override
                        public void notImplemented() {
                        }
                    });
            // error and notImplemented leave reply[0] null, so either of them fails here.
            assertEquals(true, reply[0]);
            // getNextStartedActivity takes one intent off the queue, so each engine's open must
            // start exactly one activity for the two passes to line up.
            Intent intent = shadowOf(application).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("T", intent.getStringExtra("title"));
            // The defaults differ from the expected values, so a missing extra fails instead of
            // matching by chance.
            assertEquals(1, intent.getIntExtra("type", 0));
            assertTrue(intent.getBooleanExtra("isEnableShare", false));
        }
    }

    @Test
    public void pageShowsTitleLoadsSourceAndBackFinishes() {
        // With type 1 the src is HTML text, so it is checked as data loaded with a base URL, not
        // as a URL.
        WebViewActivity html = start(new Intent().putExtra("title", "T").putExtra("src", "<h1>hi</h1>").putExtra("type", 1));
        assertEquals("<h1>hi</h1>", shadowOf(webView(html)).getLastLoadDataWithBaseURL().data);
        ViewGroup bar = titleBar(html);
        // The title is the bar's last child.
        assertEquals("T", ((TextView) bar.getChildAt(bar.getChildCount() - 1)).getText().toString());
        // Without isEnableShare the bar holds only back and title.
        assertEquals(2, bar.getChildCount());
        // Child 0 of the bar is the back button, and clicking it finishes the page.
        bar.getChildAt(0).performClick();
        assertTrue(html.isFinishing());

        // With no type extra, the same src field is loaded as a URL.
        WebViewActivity url = start(new Intent().putExtra("src", "https://example.org/p"));
        assertEquals("https://example.org/p", shadowOf(webView(url)).getLastLoadedUrl());
    }

    @Test
    public void shareAsksForWeChatOrSendsWebPageToSessionAndTimeline() throws Exception {
        // isEnableShare adds the share button as the bar's second child, which openShare clicks.
        // webPageUrl and contentTitle become the url and title of the message checked below.
        WebViewActivity page = start(new Intent().putExtra("isEnableShare", true)
                .putExtra("webPageUrl", "https://example.org/p").putExtra("contentTitle", "C"));
        ShareDialog dialog = openShare(page);
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        // The dialog's own client finds no WeChat app here, so the tap shows the install toast and
        // still dismisses the dialog.
        tile(dialog, "好友").performClick();
        assertEquals("请安装微信后再使用该功能", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        List<SendMessageToWX.Req> sent = new ArrayList<>();
        List<String> calls = new ArrayList<>();
        for (String tile : new String[]{"好友", "朋友圈"}) {
            // A new dialog is opened for each tap, since the previous tap dismissed it.
            dialog = openShare(page);
            // The private wxapi field is replaced by a dynamic proxy before the tap, so every
            // IWXAPI call is recorded in calls and each sendReq request is kept in sent.
            Field field = ShareDialog.class.getDeclaredField("wxapi");
            field.setAccessible(true);
            field.set(dialog, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                    (proxy, method, args) -> {
                        calls.add(method.getName());
                        if (method.getName().equals("sendReq")) sent.add((SendMessageToWX.Req) args[0]);
                        // Boolean methods answer true, so isWXAppInstalled reports WeChat as
                        // present and the flow goes on to sendReq. All other methods get null.
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }));
            tile(dialog, tile).performClick();
        }
        // The dismiss, which unregisters the client, comes after the client is used.
        assertEquals(Arrays.asList("isWXAppInstalled", "sendReq", "unregisterApp",
                "isWXAppInstalled", "sendReq", "unregisterApp"), calls);
        // sent follows the tile loop, so the first tile must give the session scene and the second
        // the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
        for (SendMessageToWX.Req req : sent) {
            assertEquals("C", req.message.title);
            assertEquals("https://example.org/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            // Each message must carry a non-empty thumbnail.
            assertTrue(req.message.thumbData.length > 0);
        }
    }

    private static WebViewActivity start(Intent intent) {
        // setClass points the intent at WebViewActivity, and setup runs create, start and resume
        // before the views are read.
        return Robolectric.buildActivity(WebViewActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class)).setup().get();
    }

    private static ViewGroup content(WebViewActivity activity) {
        // The first child of the content frame is the activity's root layout.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static ViewGroup titleBar(WebViewActivity activity) {
        // Root layout, then its first child, then that child's first child, which is the title
        // bar.
        return (ViewGroup) ((ViewGroup) content(activity).getChildAt(0)).getChildAt(0);
    }

    private static WebView webView(WebViewActivity activity) {
        // The WebView is the root layout's second child.
        return (WebView) content(activity).getChildAt(1);
    }

    private static ShareDialog openShare(WebViewActivity page) {
        // Child 1 of the bar is the share button. Idling the main looper runs any posted work, so
        // the dialog is showing before getLatestDialog reads it.
        titleBar(page).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ShareDialog) dialog;
    }

    /** The tile whose label is text; the label sits below the tile's icon. */
    private static View tile(Dialog dialog, String text) {
        // The dialog's content root, then its first child, then that child's first child, which is
        // the row of tiles. Each tile's child 1 is its label.
        ViewGroup row = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        row = (ViewGroup) row.getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            View label = ((ViewGroup) row.getChildAt(i)).getChildAt(1);
            if (text.equals(((TextView) label).getText().toString())) return row.getChildAt(i);
        }
        // An unmatched label fails the test at once instead of returning null.
        throw new AssertionError("no tile " + text);
    }
}

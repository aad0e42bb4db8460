/*
 * Tests the Flutter host: the start (jobs 1, 3), the privacy dialog (job 2) and the update
 * download (job 4) against an HTTP server on this machine, with Dart's calls sent through the
 * Flutter stand-in's DartExecutor.
 */
package app.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import app.other.AppUpdateUtils;
import app.other.MyApplication;
import app.other.PreferenceUtil;

import com.baidu.flutter_bmfbase.BmfContextHelper;
import com.sun.net.httpserver.HttpServer;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts its own copy of the app, so each begins without the stored agreement and with
 * no toasts or dialogs shown.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Listens on loopback on a port the system picks, so tests build their URLs from
     * server.getAddress().
     */
    private HttpServer server;
    /**
     * Counts every request, so a test can prove that a second download never reached the server.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Holds the /slow.apk reply until the test counts down. stop counts down too, so a handler
     * that is still waiting is let go when the test ends.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            try {
                if (exchange.getRequestURI().getPath().equals("/slow.apk")) {
                    release.await();
                }
            } catch (InterruptedException ignored) {
            }
            // Any path ending in ".apk" answers 200 with a body that is not an archive; any other
            // path answers 404, where -1 means no body.
            byte[] body = "not an apk".getBytes();
            boolean found = exchange.getRequestURI().getPath().endsWith(".apk");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        release.countDown();
        server.stop(0);
    }

    @Test
    public void startsTheAppWithItsChannelsAndRunsTheQueuedTask() {
        // The task is queued before the activity exists; the test expects the start to run it.
        boolean[] ran = {false};
        MethodChannelManager.get().setTaskRunnable(() -> ran[0] = true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertSame(RuntimeEnvironment.getApplication(), BmfContextHelper.sContext);
        assertTrue(ran[0]);
        assertNotNull(MethodChannelManager.get().getMethodChannel());
        // The web page plug-in is registered through GeneratedPluginRegistrant.
        assertEquals("notImplemented", call(activity, "native_page_web_view", "other", null));
    }

    @Test
    public void privacyDialogStoresAgreementOrFinishes() {
        // The first start shows the non-cancelable privacy dialog; here its positive button
        // finishes the activity.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("隐私协议条款", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());

        // A fresh start shows the dialog again, because nothing was stored; its negative button
        // stores the "agree" flag.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceUtil.getPreferenceBoolean(first, "agree"));
        // With the flag stored, a further start adds no dialog, so the count stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void callChannelAnswersTrueAndOpensHost() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // initFinish replies true without starting anything, while openHost starts MainActivity
        // again.
        assertEquals("true", call(activity, "call", "initFinish", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("true", call(activity, "call", "openHost", null));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("true", call(activity, "call", "toBackRun", null));
    }

    @Test
    public void updateDeletesForeignArchiveAndReportsFailures() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The reply "true" comes back while the download is still held on release.
        assertEquals("true", update(activity, "/slow.apk"));
        // A second update while the first runs is not started.
        update(activity, "/other.apk");
        release.countDown();
        // Once released, the first download gets the non-archive body, the check fails with a
        // toast, and no ".apk" file remains in the external cache.
        waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, requests.get());
        assertEquals(0, activity.getExternalCacheDir().list((dir, name) -> name.endsWith(".apk")).length);

        // A path without ".apk" gets a 404, which is reported as a network failure.
        update(activity, "/missing");
        waitFor(() -> "下载更新失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void installWaitsForResumeAndOpensInstaller() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        File apk = new File(activity.getExternalCacheDir(), "1.apk");
        assertTrue(apk.createNewFile());
        // While paused, postBackTask returns false and the installer does not open yet.
        controller.pause();
        assertFalse(activity.postBackTask(() -> AppUpdateUtils.installApp(activity, apk)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Resuming runs the held task, which opens the installer for the file's content Uri.
        controller.resume();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.cxyh.fileprovider", intent.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The task runs only once: a second pause and resume starts nothing.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private String update(MainActivity activity, String path) {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // The download URL is passed in the map under the key "tag".
        return call(activity, "call", "update", Collections.singletonMap("tag", url));
    }

    private static String call(MainActivity activity, String channel, String method, Object arguments) {
        // The reply is read as soon as send returns, so it stays null if no callback has run by
        // then.
        String[] reply = {null};
        activity.getFlutterEngine().getDartExecutor().send(channel, new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        reply[0] = String.valueOf(result);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        reply[0] = "error " + errorCode;
                    }

                    @Override
                    public void notImplemented() {
                        reply[0] = "notImplemented";
                    }
                });
        return reply[0];
    }

    /**
     * Polls every 20 ms, running the main looper each time so posted toasts appear, and fails with
     * "timed out" after ten seconds.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

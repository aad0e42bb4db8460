/*
 * The start: runs the real app under Robolectric (MyApplication, then MainActivity created and
 * resumed) and plays the Dart side. The file named by the system property start.script holds one
 * call a line, "CHANNEL METHOD [JSON arguments]"; each is sent on its channel through the Flutter
 * stand-in's DartExecutor, and the reply, toasts, dialog titles, started activities (each screen
 * other than MainActivity is then created, and its texts and web page printed) and the app's log
 * lines are printed. Without the property it starts the app and prints what shows.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.main.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each run builds the app once and then replays the script, printing everything new after the
 * start and after each call. The counters below and the activity queue keep every toast, dialog,
 * log line and started screen from being printed twice.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Number of toasts, dialogs and MainActivity log lines already printed; report moves each one
     * forward to the current total.
     */
    private int toasts;
    private int dialogs;
    private int logs;
    /**
     * The application's shadow records the activities the app starts, and report takes them from
     * it one at a time.
     */
    private Application application;

    @Test
    public void start() throws Exception {
        application = RuntimeEnvironment.getApplication();
        System.out.println("started " + application.getClass().getName());
        // setup() creates, starts and resumes the activity, so its channels are in place before
        // the first call is sent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getName());
        // Prints what the start itself showed, such as a dialog or a log line, before any script
        // line runs.
        settle();
        String script = System.getProperty("start.script");
        if (script == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            // A limit of three parts keeps the JSON whole even when it holds spaces: "call update
            // {\"tag\": \"a b\"}" splits into "call", "update" and the full JSON text.
            String[] parts = line.trim().split("\\s+", 3);
            // A blank line trims to "", which splits into one part, so it is skipped along with
            // any line that has no method.
            if (parts.length < 2) {
                continue;
            }
            // The third part must be a JSON object; an array or other text makes the JSONObject
            // constructor throw, which ends the run. Without a third part the call is sent with
            // null arguments.
            Object arguments = parts.length > 2 ? fromJson(new JSONObject(parts[2])) : null;
            System.out.println("> " + line.trim());
            // Whichever of the three callbacks the channel's handler calls prints the reply under
            // the "> " line of its call.
            activity.getFlutterEngine().getDartExecutor().send(parts[0],
                    new MethodCall(parts[1], arguments), new MethodChannel.Result() {
                        @Override
                        public void success(Object result) {
                            System.out.println("reply: " + result);
                        }

                        @Override
                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            // Only the code and the message are printed; errorDetails is dropped.
                            System.out.println("reply: error " + errorCode + " " + errorMessage);
                        }

                        @Override
                        public void notImplemented() {
                            System.out.println("reply: not implemented");
                        }
                    });
            // Settling after each call lets the work it posted, its toasts and the screens it
            // starts appear before the next line is sent.
            settle();
        }
    }

    /** Runs the main looper until nothing new shows for a second, at most ten seconds. */
    private void settle() throws InterruptedException {
        // Stops after one quiet second or after ten seconds. For example, output printed 3.2 s
        // into the loop moves quietSince there, so the loop ends at about 4.2 s.
        long end = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            // Each round runs the tasks now due on the main looper, then sleeps 50 ms so
            // background threads get a chance to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (report()) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    /**
     * Prints whatever is new since the last call and returns true if anything was printed, which
     * resets settle's quiet timer.
     */
    private boolean report() {
        boolean any = false;
        for (; logs < ShadowLog.getLogsForTag("MainActivity").size(); logs++, any = true) {
            System.out.println("log: " + ShadowLog.getLogsForTag("MainActivity").get(logs).msg);
        }
        // Only the latest toast's text can be read, so when two toasts appear within one round
        // only the second is printed, although the count moves past both.
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++, any = true) {
            System.out.println("dialog: " + shadowOf(shown.get(dialogs)).getTitle());
        }
        Intent intent;
        // Empties the queue of started activities, so each intent is reported once.
        while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
            Map<String, Object> extras = new TreeMap<>();
            Bundle bundle = intent.getExtras();
            // getExtras returns null for an intent that has no extras, so an empty key list is
            // used instead.
            for (String key : bundle == null ? new ArrayList<String>() : bundle.keySet()) {
                extras.put(key, bundle.get(key));
            }
            // Implicit intents, such as the installer's ACTION_VIEW, have no component, so their
            // action and data Uri are printed instead. The TreeMap prints the extras sorted by
            // key.
            System.out.println("activity: " + (intent.getComponent() != null
                    ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData()) + " " + extras);
            any = true;
            // A repeat start of MainActivity is printed but not built again; only other screens
            // are created.
            if (intent.getComponent() != null && !intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                show(intent);
            }
        }
        return any;
    }

    /** Creates and resumes a started screen of the app, and prints its texts and web page. */
    private void show(Intent intent) {
        try {
            // An unknown class name, or a class that is not an Activity, throws here and is
            // printed as "failed".
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The screen is built with the started intent, so it sees the same extras the app put
            // in.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            List<String> shown = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), shown);
            System.out.println("shows: " + shown);
        } catch (Exception e) {
            System.out.println("shows: failed " + e);
        }
    }

    private static void collect(View view, List<String> shown) {
        // Buttons are TextViews too, so their labels are listed; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        } else if (view instanceof WebView) {
            // WebView is a ViewGroup, so it is checked before that case and its children are never
            // walked. Data loaded with a base URL is shown in place of the last URL.
            ShadowWebView web = shadowOf((WebView) view);
            shown.add("web page " + (web.getLastLoadDataWithBaseURL() != null
                    ? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /**
     * Turns org.json values into Maps, Lists and plain values, recursively. The TreeMap makes key
     * order stable, and JSONObject.NULL becomes null.
     */
    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(fromJson(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}

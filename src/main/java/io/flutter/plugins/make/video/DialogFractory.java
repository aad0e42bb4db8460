/*
 * Builds the simple dialogs of the video screens. showSingleButtonDialog shows a message with a
 * single "确定" button that only closes the dialog.
 */
package io.flutter.plugins.make.video;

import android.app.AlertDialog;
import android.content.Context;

public class DialogFractory {

    public static void showSingleButtonDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                // A null listener is enough: tapping a builder button always dismisses the dialog.
                .setPositiveButton("确定", null)
                .show();
    }
}

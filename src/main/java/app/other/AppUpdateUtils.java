/*
 * Opens the system installer for a downloaded APK. The file is shared through the content Uri of
 * UpdateFileProvider, whose authority is the package name plus ".fileprovider", so it must lie in
 * one of the folders listed in update_file_paths.xml or FileProvider throws
 * IllegalArgumentException.
 */
package app.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppUpdateUtils {
    public static void installApp(Context context, File apk) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer; the grant lets it read the Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

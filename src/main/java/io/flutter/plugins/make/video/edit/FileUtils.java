/*
 * Holds file and MediaStore helpers for the video editor. They build paths in app storage and
 * cache, copy between a content Uri and a file path in either direction, read a file name's
 * suffix, delete recursively, and add new image or video rows to MediaStore. The class keeps no
 * state, so each call stands alone and callers can create an instance per use, as
 * EditVideoActivity does.
 */
package io.flutter.plugins.make.video.edit;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public FileUtils() {
    }

    public Uri getFileProvider(Context context, File file) {
        // The authority is the package name plus ".fileprovider" and must match a provider
        // declared in the manifest, or FileProvider throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                file);
    }

    /**
     * 获取应用视频文件目录，不可用时使用缓存目录
     */
    public String getVideoDirFilePath(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, which is why the
        // internal cache directory is the fallback.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.toString();
    }


    public String getCameraDirFilePath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Only builds the path; the Camera folder under DCIM is not created here.
        return dir.getAbsolutePath() + "/Camera";
    }


    public String getNewFilePath(Context context, String format) {
        // The internal cache stands in when external storage is unavailable, as in getCacheDir.
        String cacheDir = getCacheDir(context);
        // Example: cache directory /c and format "mp4" give "/c/1234.mp4" when the clock reads
        // 1234; names are unique only to the millisecond.
        return (cacheDir + File.separator + System.currentTimeMillis() + "." + format);
    }


    public String getCacheFilePath(Context context, String fileName) {
        return (context.getCacheDir().getAbsolutePath() + File.separator + fileName);
    }

    /**
     * Copies the content behind uri into the target file in 4 KB chunks, creating or overwriting
     * the target first. A failed copy deletes the target, so no partial file is taken for the
     * source.
     */
    public void copy(Context context, Uri uri, String target) {
        byte[] b = new byte[1024 * 4];
        int len;

        OutputStream os = null;
        InputStream is = null;
        try {
            os = new FileOutputStream(new File(target));
            is = context.getContentResolver().openInputStream(uri);
            // read returns -1 at end of stream; the loop also stops on a zero-length read.
            while ((len = is.read(b)) > 0) {
                os.write(b, 0, len);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            new File(target).delete();
        }
        // Each stream is closed in its own try, so a failed or null first close does not skip the
        // second.
        try {
            is.close();
        } catch (Throwable e) {
        }
        try {
            os.close();
        } catch (Throwable e) {
        }
    }


    /**
     * Same chunked copy in the other direction, from a file path into a content Uri. Returns false
     * when the source could not be read or the Uri not written in full.
     */
    public boolean copy(Context context, String from, Uri uri) {
        byte[] b = new byte[1024 * 4];
        int len;
        boolean copied = false;

        OutputStream os = null;
        InputStream is = null;
        try {
            is = new FileInputStream(new File(from));
            os = context.getContentResolver().openOutputStream(uri);
            while ((len = is.read(b)) > 0) {
                os.write(b, 0, len);
            }
            copied = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            is.close();
        } catch (Throwable e) {
        }
        try {
            os.close();
        } catch (Throwable e) {
            copied = false;
        }
        return copied;
    }

    public String getFileFormat(File file) {
        String fileName = file.getName();
        // Example: "clip.final.mp4" splits into three parts and yields "mp4"; a name with no dot
        // yields the whole name.
        final String[] parts = fileName.split("\\.");
        String suffix = "";
        if (parts.length > 0) {
            suffix = parts[parts.length - 1];
        }
        return suffix;
    }

    public void delete(File file) {
        // A file or folder the process cannot both read and write is left alone, together with
        // everything under it.
        if (!file.canWrite() || !file.canRead()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            // Children are deleted first because a directory can only be removed once it is empty;
            // listFiles may return null.
            File[] childFiles = file.listFiles();
            if (childFiles != null && childFiles.length > 0) {
                for (File childFile : childFiles) {
                    delete(childFile);
                }
            }
            file.delete();
        }
    }


    public String getCacheDir(Context context) {
        // Prefers the external cache and falls back to internal cache when external storage is
        // unavailable.
        File cacheDir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return cacheDir.getAbsolutePath();
    }

    /**
     * Inserts a JPEG image row named after the current milliseconds and returns its Uri for the
     * caller to write into; insert may return null.
     */
    public Uri createNewImagePath(Context context) {
        String fileName = System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/JPEG");
        ContentResolver cr = context.getContentResolver();
        return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public Uri addNewVideoToSystem(Context context, String format, String videoPath) {
        String fileName = System.currentTimeMillis() + "." + format;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/" + format);
        // DATA points the new row at the existing file at videoPath; the MIME type is "video/"
        // plus format, e.g. "video/mp4".
        values.put(MediaStore.MediaColumns.DATA, videoPath);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }


}

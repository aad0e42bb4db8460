/*
 * Holds one scanned video for the picker: its content Uri, display name, size and the path of a
 * cached thumbnail file, all fixed at construction and read back through getters.
 */
package io.flutter.plugins.make.video.select;

import android.net.Uri;

public class MediaBean {
    /**
     * SelectorVideoActivity passes 0 here, null for thumbUri and the size in kilobytes.
     */
    private long duration;
    private long size;
    private String displayName;
    private Uri videoUri;
    private Uri thumbUri;
    private String privateThumbPath;

    public MediaBean(long duration, long size, String displayName, Uri videoUri, Uri thumbUri, String privateThumbPath) {
        this.duration = duration;
        this.size = size;
        this.displayName = displayName;
        this.videoUri = videoUri;
        this.thumbUri = thumbUri;
        this.privateThumbPath = privateThumbPath;
    }

    public String getPrivateThumbPath() {
        return privateThumbPath;
    }

    public Uri getThumbUri() {
        return thumbUri;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getVideoUri() {
        return videoUri;
    }
}

/*
 * Describes one thumbnail of the trim strip: the path of the frame image that VideoFrameRead
 * saved to the cache.
 */
package io.flutter.plugins.make.video.edit;

public class VideoEditInfo {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

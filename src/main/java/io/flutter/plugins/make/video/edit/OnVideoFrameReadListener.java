/*
 * Callback that receives the image file path of one extracted video frame.
 */
package io.flutter.plugins.make.video.edit;

/**
 * 实现获取指定视频文件的帧数视频继承的接口
 */

public interface OnVideoFrameReadListener {
    void onFrame(String imagePath);
}

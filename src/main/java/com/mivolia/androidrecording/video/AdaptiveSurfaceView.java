/*
 * Surface view that letterboxes video: once setVideoSize gives positive sizes, onMeasure shrinks
 * one side of the offered space to keep the video's aspect ratio.
 */
package com.mivolia.androidrecording.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 视频画面：设置视频尺寸后，在给定的空间内按视频宽高比缩放显示
 */
public class AdaptiveSurfaceView extends SurfaceView {

    private int videoWidth;
    private int videoHeight;

    public AdaptiveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With minimum 0, getDefaultSize gives the spec's size for EXACTLY and AT_MOST and 0 for
        // UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // 较宽的一边占满，另一边按比例缩小
            if (videoWidth * height > width * videoHeight) {
                // Example: offered 1080x1920, video 640x480: 640*1920 > 1080*480, so height =
                // 1080*480/640 = 810 while width stays 1080; integer division drops any remainder.
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}

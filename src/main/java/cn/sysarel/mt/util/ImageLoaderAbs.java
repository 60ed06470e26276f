/*
 * Forwards display requests to the shared ImageLoader instance with whatever options are currently
 * held. Subclasses decide how those options are built, and setShowStubImage rebuilds them around a
 * new placeholder.
 */
package cn.sysarel.mt.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Universal Image Loader 的封装：显示选项由子类给出，占位图可随时更换
 */
public abstract class ImageLoaderAbs {

    /**
     * Null until setShowStubImage runs, so a subclass should call it before the first display, as
     * ImageLoaderSub does in its constructor.
     */
    protected DisplayImageOptions options;

    /**
     * uri 可为 file://、http:// 或 drawable://
     */
    public void displayImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    /**
     * 按 imageSize 解码缩小的图片（缩略图），不按控件大小
     */
    public void displayImageZoomSmall(final ImageSize imageSize, String uri, ImageView imageView) {
        // The wrapper reports imageSize instead of the view's measured size, so the loader sizes
        // the decoded bitmap to it; 100x100 yields a small bitmap even in a full-width view.
        ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView) {
            @Override
            public int getWidth() {
                return imageSize.getWidth();
            }

            @Override
            public int getHeight() {
                return imageSize.getHeight();
            }
        }, options);
    }

    /**
     * 加载中、地址为空和加载失败时显示的图片，0 为不显示
     */
    public void setShowStubImage(int resId) {
        // Only display calls made after this one pick up the new options.
        options = buildOptions(resId);
    }

    protected abstract DisplayImageOptions buildOptions(int stubResId);
}

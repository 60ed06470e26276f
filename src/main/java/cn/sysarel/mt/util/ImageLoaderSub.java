/*
 * Supplies the default display options and builds them in the constructor, so options is never
 * null for this subclass.
 */
package cn.sysarel.mt.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 默认的图片显示：内存与磁盘缓存，按 EXIF 旋转，RGB_565 以省内存；起初不显示占位图
 */
public class ImageLoaderSub extends ImageLoaderAbs {

    public ImageLoaderSub() {
        setShowStubImage(0);
    }

    @Override
    protected DisplayImageOptions buildOptions(int stubResId) {
        // One resource id serves the loading, empty-URI and failure states. RGB_565 uses 2 bytes
        // per pixel instead of 4, so a 1000x1000 bitmap takes about 2 MB rather than 4 MB.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(stubResId)
                .showImageForEmptyUri(stubResId)
                .showImageOnFail(stubResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}

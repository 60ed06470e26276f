/*
 * Holds a Context only to load the slide animations that toggle a viewer's toolbars; the static
 * compression method needs no instance.
 */
package cn.sysarel.mt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片浏览页工具栏的显隐动画，以及大图压缩
 */
public class ImageUtil {

    private Context mContext;

    public ImageUtil(Context context) {
        mContext = context;
    }

    /**
     * 切换顶部、底部工具栏：visible 为当前是否显示，显示则滑出隐藏，否则滑入显示。
     * top 可为 null（只切换底部）。返回切换后的显隐。
     */
    public boolean animationVote(View top, View bottom, boolean visible) {
        if (visible) {
            if (top != null) {
                top.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animationouttop));
                top.setVisibility(View.INVISIBLE);
            }
            bottom.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animationdownbottom));
            bottom.setVisibility(View.INVISIBLE);
        } else {
            if (top != null) {
                top.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animationintop));
                top.setVisibility(View.VISIBLE);
            }
            bottom.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animationuobottom));
            bottom.setVisibility(View.VISIBLE);
        }
        // The caller keeps the returned state and passes it back on the next toggle.
        return !visible;
    }

    /**
     * 压缩图片：先按 2 的幂采样解码（采样后仍不小于 maxW x maxH），再等比缩放到不超过
     * maxW x maxH，以 JPEG 存到 dstPath
     */
    public static void samplePictureThenSave(String srcPath, String dstPath, int maxW, int maxH) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        // Doubles the sample size while one more halving still leaves the width at least maxW and
        // the height at least maxH. Example: 4000x3000 with a 1000x1000 bound gives 2, because
        // 4000/4 is 1000 but 3000/4 is 750, which is below 1000.
        while (options.outWidth / (sampleSize * 2) >= maxW && options.outHeight / (sampleSize * 2) >= maxH) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);

        // The smaller of the two ratios keeps the aspect ratio and fits both bounds. Example: a
        // 2000x1500 decode with a 1000x1000 bound gives min(0.5, 0.667) = 0.5, so the result is
        // 1000x750. A scale of 1 or more leaves the bitmap unscaled.
        float scale = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }

        FileOutputStream out = new FileOutputStream(dstPath);
        // Quality is 90 out of 100, and the output is JPEG whatever the source format was.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        bitmap.recycle();
    }
}

/*
 * Reads the screen size and converts dp and sp values to pixels using the resources' display
 * metrics.
 */
package cn.sysarel.library.utils;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 */
public class DensityUtils {

    /** 屏幕宽度（px） */
    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度（px） */
    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** dp 转 px，四舍五入 */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 11dp at
        // density 1.5 is 16.5, plus 0.5 gives 17.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** sp 转 px，四舍五入 */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font scale, so the same sp value gives more pixels
        // when a larger text size is chosen.
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}

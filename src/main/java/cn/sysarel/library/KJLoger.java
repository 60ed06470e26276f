/*
 * Thin static wrappers over android.util.Log debug output: debug() always uses the fixed tag
 * KJLoger, and d() takes the caller's own tag.
 */
package cn.sysarel.library;

import android.util.Log;

/**
 * 日志输出，经由 android.util.Log
 */
public final class KJLoger {

    private static final String TAG = "KJLoger";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * 无标签的调试日志，统一以 KJLoger 为标签
     */
    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}

/*
 * Writes diagnostic logs: the default display's metrics, read through the window service of the
 * application context next to the platform's fixed density constants, and the current heap figures
 * in whole megabytes.
 */
package cn.sysarel.mt.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.sysarel.library.KJLoger;
import cn.sysarel.mt.AppContext;

public class DebugUtils {

    private static final String TAG = DebugUtils.class.getSimpleName();

    /**
     * The DENSITY_* values are platform constants, logged beside densityDpi as references for
     * reading the device's value.
     */
    public static void debugDensity() {
        DisplayMetrics dm = getDeviceDisplayMetrics(AppContext.getInstance());
        KJLoger.d(TAG, "dm.density: " + dm.density);
        KJLoger.d(TAG, "dm.densityDpi: " + dm.densityDpi);
        KJLoger.d(TAG, "dm.heightPixels: " + dm.heightPixels);
        KJLoger.d(TAG, "dm.scaledDensity: " + dm.scaledDensity);
        KJLoger.d(TAG, "dm.widthPixels: " + dm.widthPixels);
        KJLoger.d(TAG, "dm.xdpi: " + dm.xdpi);
        KJLoger.d(TAG, "dm.ydpi: " + dm.ydpi);
        KJLoger.d(TAG, "dm.DENSITY_DEFAULT: " + DisplayMetrics.DENSITY_DEFAULT);
        KJLoger.d(TAG, "dm.DENSITY_HIGH: " + DisplayMetrics.DENSITY_HIGH);
        KJLoger.d(TAG, "dm.DENSITY_LOW: " + DisplayMetrics.DENSITY_LOW);
        KJLoger.d(TAG, "dm.DENSITY_MEDIUM: " + DisplayMetrics.DENSITY_MEDIUM);
        KJLoger.d(TAG, "dm.DENSITY_TV: " + DisplayMetrics.DENSITY_TV);
        KJLoger.d(TAG, "dm.DENSITY_XHIGH: " + DisplayMetrics.DENSITY_XHIGH);
    }

    /**
     * 获取设备分辨率
     */
    private static DisplayMetrics getDeviceDisplayMetrics(Context context) {
        WindowManager windowsManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowsManager.getDefaultDisplay();
        // getMetrics fills a fresh DisplayMetrics in place, so each call reads the current values,
        // including width and height for the current orientation.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return outMetrics;
    }
    
    public static void debugMemory(){
        // Integer division truncates to whole MiB, so 1.9 MiB logs as 1M; maxMemory is the heap
        // ceiling, totalMemory what the runtime holds now, and freeMemory the unused part of that
        // total.
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024 /1024; // 1024 / 1024 == M 
        long totalMemory = Runtime.getRuntime().totalMemory() / 1024 / 1024;
        long freeMemory = Runtime.getRuntime().freeMemory() / 1024 / 1024;
        KJLoger.d(TAG, "maxMemory = " + maxMemory + "M, totalMemory=" + totalMemory + "M, freeMemory=" + freeMemory + "M");
    }
}

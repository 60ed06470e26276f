/*
 * Reads this app's version name and version code from PackageManager, querying it again on every
 * call.
 */
package cn.sysarel.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 本应用的安装包信息
 */
public class PackageUtils {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 request only the basic PackageInfo, which already includes the version
            // fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 查的是本应用自己的包，总能找到
            throw new RuntimeException(e);
        }
    }

    /** 版本名（versionName） */
    public static String getAppVersion(Context context) {
        return getPackageInfo(context).versionName;
    }

    /** 版本号（versionCode） */
    public static int getAppVersionCode(Context context) {
        // Returns the int versionCode field of the same PackageInfo that getAppVersion reads
        // versionName from.
        return getPackageInfo(context).versionCode;
    }
}

/*
 * Static helpers that mostly forward to library classes for connectivity checks, the app version
 * name and code, and MD5 hashing. Only getConnectedType queries ConnectivityManager itself.
 */
package cn.sysarel.mt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.sysarel.library.netstat.NetWorkUtil;
import cn.sysarel.library.utils.CipherUtils;
import cn.sysarel.library.utils.PackageUtils;

/**
 * 网络状态、版本号与 MD5，交给类库中的 NetWorkUtil、PackageUtils、CipherUtils 完成
 */
public class NetConUtils {

    public static boolean isNetworkConnected(Context context) {
        return NetWorkUtil.isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return NetWorkUtil.isWifiConnected(context);
    }

    public static boolean isMobileConnected(Context context) {
        return NetWorkUtil.isMobileConnected(context);
    }

    /**
     * 当前连接的网络类型：ConnectivityManager.TYPE_WIFI (1)、TYPE_MOBILE (0) 等，无连接时为 -1
     */
    public static int getConnectedType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and a network that is not
        // available also maps to -1, so callers can test for -1 before using the type.
        return info != null && info.isAvailable() ? info.getType() : -1;
    }

    public static String getVersion(Context context) {
        return PackageUtils.getAppVersion(context);
    }

    public static String versioncodeString(Context context) {
        return String.valueOf(PackageUtils.getAppVersionCode(context));
    }

    public static String getMD5(String str) {
        return CipherUtils.md5(str);
    }
}

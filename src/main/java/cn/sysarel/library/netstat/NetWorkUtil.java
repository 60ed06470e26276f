/*
 * Answers connectivity questions from the ConnectivityManager's active network: whether one is
 * connected, and whether it is Wi-Fi or mobile. Each public check queries the system again, so its
 * result reflects the moment of the call.
 */
package cn.sysarel.library.netstat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具，均以当前活动网络为准
 */
public class NetWorkUtil {

    /** 网络类型 */
    public enum NetType {
        WIFI, MOBILE, NONE
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active, so callers must check connectivity before using
        // the result.
        return manager.getActiveNetworkInfo();
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前是否连接在WIFI上
     */
    public static boolean isWifiConnected(Context context) {
        // The second getActiveNetworkInfo call is reached only after isNetworkConnected returned
        // true, because && short-circuits.
        return isNetworkConnected(context)
                && getActiveNetworkInfo(context).getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前是否连接在手机网络上
     */
    public static boolean isMobileConnected(Context context) {
        return isNetworkConnected(context)
                && getActiveNetworkInfo(context).getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 当前网络类型，WIFI 以外的连接都算作手机网络
     */
    public static NetType getAPNType(Context context) {
        if (!isNetworkConnected(context)) {
            return NetType.NONE;
        }
        // Any connected type other than Wi-Fi is reported as MOBILE, since only TYPE_WIFI is
        // tested.
        return isWifiConnected(context) ? NetType.WIFI : NetType.MOBILE;
    }
}

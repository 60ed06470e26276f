package cn.sysarel.library.utils;

import android.webkit.URLUtil;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 是否为 http:// 或 https:// 网址；null 返回 false
     */
    public static boolean isUrl(String str) {
        return URLUtil.isNetworkUrl(str);
    }
}

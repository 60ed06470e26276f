/*
 * Null-tolerant helpers for raw Lists: an emptiness test and a plain concatenation of each
 * element's text.
 */
package cn.sysarel.library.utils;

import java.util.List;

/**
 * 列表相关工具类
 */
public class ListUtils {

    private static final String TAG = ListUtils.class.getName();

    public static boolean isListEmpty(List list) {

        return list == null || list.size() == 0;

    }

    /**
     * A null or empty list gives ""; otherwise the elements are appended with no separator, so [1,
     * 23] becomes "123".
     */
    public static String listToString(List list) {

        if (isListEmpty(list)) {

            return "";

        }

        StringBuilder builder = new StringBuilder();

        for (Object item : list) {

            builder.append(item.toString());

        }

        return builder.toString();
    }
}

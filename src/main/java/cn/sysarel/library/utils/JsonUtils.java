/*
 * Parses a string as a JSON object or array when it starts like one, and otherwise hands the
 * string back unchanged.
 */
package cn.sysarel.library.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具
 */
public class JsonUtils {

    /**
     * 字符串是否为 JSON 数组
     */
    public static boolean isJsonArray(String str) {
        // A string that starts with [ but fails to parse comes back as a String, so this returns
        // false.
        return parseString(str) instanceof JSONArray;
    }

    /**
     * 把字符串解析为 JSONObject 或 JSONArray；两者都不是时原样返回该字符串
     */
    public static Object parseString(String str) {
        // Only leading whitespace affects detection. The trimmed text is parsed, but the untrimmed
        // original is what gets returned on failure.
        String text = str.trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text);
            }
            if (text.startsWith("[")) {
                return new JSONArray(text);
            }
        } catch (JSONException e) {
            // 不是合法的 JSON，按普通字符串处理
        }
        return str;
    }
}

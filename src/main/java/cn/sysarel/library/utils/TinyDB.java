/*
 * Stores and reads typed settings in one private SharedPreferences file. Each getter supplies a
 * fixed default, and each put writes through apply(), which updates the in-memory values at once
 * and writes the file in the background. String lists are packed into one string by putList and
 * unpacked by getList, and the array methods convert and delegate to them.
 */
package cn.sysarel.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

import cn.sysarel.library.KJConfig;

/**
 * SharedPreferences（文件 KJConfig.SETTING_FILE）的读写封装。
 * 列表存为一个字符串：每项转义后以 ITEM_END 结尾，项内的 '%' 与 ',' 写作 "%25" 与 "%2C"，
 * 因此任何文本（包括空串）都能原样读回。
 */
public class TinyDB {

    /**
     * Written after every item, so it ends items rather than separating them: an empty list stores
     * "" and a list holding one empty string stores ",", and the two read back differently.
     */
    private static final char ITEM_END = ',';

    private final SharedPreferences preferences;

    private TinyDB(Context context) {
        preferences = context.getSharedPreferences(KJConfig.SETTING_FILE, Context.MODE_PRIVATE);
    }

    /**
     * 系统按文件名缓存 SharedPreferences，每次新建封装开销很小，且总跟随传入 context 所属的应用。
     */
    public static TinyDB getInstance(Context context) {
        return new TinyDB(context);
    }

    /** 不存在时返回 "" */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** 不存在时返回 0 */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** 不存在时返回 false */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    /** 不存在时返回 true */
    public boolean getBooleanTrue(String key) {
        return preferences.getBoolean(key, true);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** 不存在时返回空数组 */
    public String[] getStringArray(String key) {
        ArrayList<String> list = getList(key);
        return list.toArray(new String[list.size()]);
    }

    public void putStringArray(String key, String[] array) {
        putList(key, new ArrayList<String>(Arrays.asList(array)));
    }

    /** 不存在时返回空列表，不会返回 null */
    public ArrayList<String> getList(String key) {
        ArrayList<String> list = new ArrayList<String>();
        String stored = preferences.getString(key, "");
        int start = 0;
        // Only text up to the last ITEM_END is read, and anything after it is dropped. Decoding
        // undoes putList's steps in reverse order, "%2C" back to "," first and then "%25" to "%".
        // Example: stored "a%2Cb%25," yields the single item "a,b%".
        for (int end = stored.indexOf(ITEM_END); end >= 0; end = stored.indexOf(ITEM_END, start)) {
            list.add(stored.substring(start, end).replace("%2C", ",").replace("%25", "%"));
            start = end + 1;
        }
        return list;
    }

    public void putList(String key, ArrayList<String> list) {
        StringBuilder stored = new StringBuilder();
        for (String item : list) {
            // Each item must be non-null, since replace is called on it. '%' is escaped before ','
            // so the "%" inside an inserted "%2C" is not escaped a second time.
            stored.append(item.replace("%", "%25").replace(",", "%2C")).append(ITEM_END);
        }
        preferences.edit().putString(key, stored.toString()).apply();
    }
}

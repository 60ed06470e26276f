/*
 * Edits a list of names stored as a string array under one TinyDB key; each call reads the array,
 * changes it and writes the whole array back.
 */
package cn.sysarel.mt.util;

import android.content.Context;

import cn.sysarel.library.ui.ViewInject;
import cn.sysarel.library.utils.TinyDB;
import cn.sysarel.mt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Deprecated
public class CourseDiseaseUtils {

	/**
	 * A null name returns null and leaves storage untouched; otherwise the first matching entry is
	 * removed, the array is rewritten even when nothing matched, and the new list is returned.
	 */
	public static List<String> deleteByName(Context ctx, String name){
		List<String> weelItems = null;
		if(name != null){
			String[] categories = TinyDB.getInstance(ctx).getStringArray(
                    "pref_key_pathogensis_type");
        	List<String> listCategory = new ArrayList<String>(Arrays.asList(categories));
        	if(listCategory.contains(name))
        		listCategory.remove(name);
			String[] str = listCategory.toArray(new String[listCategory
	                .size()]);
	        TinyDB.getInstance(ctx).putStringArray("pref_key_pathogensis_type",
	                str);
	        weelItems = listCategory;
		}
		return weelItems;
	}

    /**
     * A name already present is rejected with a toast and null is returned; otherwise it is
     * appended at the end, saved, and the new array is returned.
     */
    public static String[] addByName(Context ctx, String name){
    	String[] weelItems = {};
        String[] categories = TinyDB.getInstance(ctx).getStringArray(
                "pref_key_pathogensis_type");
        List<String> listCategory = new ArrayList<String>(Arrays.asList(categories));
        if (!listCategory.contains(name)) {
            listCategory.add(name);
            categories = listCategory.toArray(new String[listCategory
                    .size()]);
            weelItems = categories;
            TinyDB.getInstance(ctx).putStringArray("pref_key_pathogensis_type",
                    weelItems);
        } else {
            ViewInject.toast(ctx, ctx.getString(R.string.toast_addFailure));
            weelItems = null;
        }
        return weelItems;
	}
}

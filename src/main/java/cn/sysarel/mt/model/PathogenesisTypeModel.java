/*
 * Keeps the editable list of pathogenesis type names in a singleton created on first use, loaded
 * from and written back to TinyDB under one key. On the first load, if nothing is stored, the
 * stored list is seeded from the app's string-array resource. add and delete change the in-memory
 * list and, when they succeed, rewrite the whole stored array.
 */
package cn.sysarel.mt.model;

import android.content.Context;
import android.text.TextUtils;

import cn.sysarel.library.KJLoger;
import cn.sysarel.library.utils.TinyDB;
import cn.sysarel.mt.AppContext;
import cn.sysarel.mt.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PathogenesisTypeModel {
    private static PathogenesisTypeModel instance;
    private static final String TAG = PathogenesisTypeModel.class.getSimpleName();

    private List<String> mTypes = new ArrayList<>();
    private Context mContext;

    private PathogenesisTypeModel() {
        mContext = AppContext.getInstance();
        mTypes = loadData();
    }    

    public static PathogenesisTypeModel getInstance() {
        if (instance == null)
            instance = new PathogenesisTypeModel();
        return instance;
    }

    private List<String> loadData() {
        KJLoger.d(TAG, "loadData()");
        String[] pathogensisType = TinyDB.getInstance(mContext).getStringArray("pref_key_pathogensis_type");
        // An empty stored array counts as missing, so deleting every type and then reloading
        // brings back the resource defaults.
        if ((pathogensisType == null)||(pathogensisType.length==0)) {
            pathogensisType = mContext.getResources().getStringArray(R.array.pathogensis_type);
            TinyDB.getInstance(mContext).putStringArray("pref_key_pathogensis_type", pathogensisType);
        }
        return new ArrayList<>(Arrays.asList(pathogensisType)) ;
    }

    private void storeData() {
        String[] array = mTypes.toArray(new String[mTypes.size()]);
        TinyDB.getInstance(mContext).putStringArray("pref_key_pathogensis_type", array);
    }

    public List<String> getData() {
       // Returns the live list itself, so edits made through it skip storeData and stay unsaved
       // until a later add or delete writes the array.
       return mTypes;
    }

    public boolean delete(String type) {
        boolean ret = false;
        if (!TextUtils.isEmpty(type)) {
            if (mTypes.contains(type)) {
                mTypes.remove(type);
                storeData();
                ret = true;
            }
        }
        return ret;
    }

    public boolean add(String type) {
        boolean ret = false;
        if (!TextUtils.isEmpty(type)) {
            if (!mTypes.contains(type)) {
                mTypes.add(type);
                storeData();
                ret = true;
            }
        }
        return ret;
    }
}

/*
 * Reads image paths from MediaStore in the order they were added and groups them into one
 * FolderBean per parent directory.
 */
package cn.sysarel.library.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地图片选择工具
 */
public class ChoiceImageUtil {

    /**
     * 读取设备上的图片(MediaStore)，按所在文件夹分组。每个文件夹中的图片按加入时间从旧到新排列。
     */
    public static List<FolderBean> LocalImgFileList(Context context) {
        // LinkedHashMap keeps folders in order of first appearance, so folders are ordered by the
        // date of their oldest image.
        Map<String, FolderBean> folders = new LinkedHashMap<String, FolderBean>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED);
        // A null cursor yields an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                File folder = new File(path).getParentFile();
                // Folders are keyed by full path, so /a/Camera and /b/Camera become two separate
                // beans that both carry the name Camera.
                FolderBean bean = folders.get(folder.getPath());
                if (bean == null) {
                    bean = new FolderBean(folder.getName());
                    folders.put(folder.getPath(), bean);
                }
                bean.getFilePath().add(path);
            }
            cursor.close();
        }
        return new ArrayList<FolderBean>(folders.values());
    }
}

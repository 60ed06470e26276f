/*
 * Deletes the file at the given path when it exists, ignoring whether deletion succeeded.
 */
package cn.sysarel.mt;

import java.io.File;

public class FileUtils {

    public static void setDeleteFilePath(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

}

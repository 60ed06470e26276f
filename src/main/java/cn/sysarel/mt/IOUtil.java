/*
 * Supplies directories under external storage's DCIM/Camera folder, creating each with mkdirs on
 * demand before returning it, and reports whether external storage is mounted.
 */
package cn.sysarel.mt;

import android.os.Environment;

import java.io.File;

public class IOUtil {
	private static final File FIREFLY_EXT_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    /**
     * The leading slash is treated as a child name, so this is the min subfolder of the camera
     * directory.
     */
    public static final File min_image = new File(FIREFLY_EXT_DIR, "/min");

	public static File getExternalDirForRecord() {
		if (!FIREFLY_EXT_DIR.exists()) {
			FIREFLY_EXT_DIR.mkdirs();
		}
		return FIREFLY_EXT_DIR;
	}

	public static File getExternalDirForRecord(String Path) {
		File min = new File(Path);
		if (!min.exists()) {
			min.mkdirs();
		}
		return min;
	}

	public static File getMinImg() {
		if (!min_image.exists()) {
			min_image.mkdirs();
		}
		return min_image;
	}

	/**
	 * Only MEDIA_MOUNTED counts, so a read-only mount returns false.
	 */
	public static final boolean isSDCardExists() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
}

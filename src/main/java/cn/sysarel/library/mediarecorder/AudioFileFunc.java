/*
 * Reports whether external storage is present by delegating to IOUtil.isSDCardExists.
 */
package cn.sysarel.library.mediarecorder;

import cn.sysarel.mt.IOUtil;

public class AudioFileFunc {

    /**
     * 判断是否有外部存储设备sdcard
     */
    public static boolean isSdcardExit() {
        return IOUtil.isSDCardExists();
    }
}

/*
 * Maps attachment sources to local cache paths under the folders that Config.Storage supplies, and
 * checks whether a cached copy is usable. Paths derived from a source name an MD5 of that source,
 * so the same URL always maps to the same file; the parameterless variants instead mint a new name
 * for a fresh capture. Each is*Exists method first maps the source to its cache path, then counts
 * the file as present only if it is larger than the matching size floor, so a truncated download
 * counts as missing.
 */
package cn.sysarel.mt.util;

import android.text.TextUtils;

import cn.sysarel.library.utils.RandomStringUtils;
import cn.sysarel.mt.Config;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.util.Random;

public class AttachmentUtils {

    /**
     * Size floors in bytes; a file must be strictly larger, so a 1000-byte audio file is reported
     * as absent.
     */
    private static final int MIN_COMPRESS_IMAGE_SIZE = 1000;
    private static final int MIN_THUMB_IMAGE_SIZE = 100;
    private static final int MIN_AUDIO_SIZE = 1000;
    private static final int MIN_VIDEO_SIZE = 1000;
    private static final int MIN_FILE_SIZE = 1000;

    public static boolean isAudioFileExists(String path) {
        path = getAudioFilePath(path);
        File file = new File(path);
        return file != null && file.exists() && file.length() > MIN_AUDIO_SIZE;
    }

    /**
     * Each call yields a new 32-character random name, so two recordings are very unlikely to
     * share a file.
     */
    public static String getAudioFilePath() {
        String fileName = Config.Storage.getAudioFolder() + "/"
                + RandomStringUtils.randomAlphanumeric(32) + ".amr";
        return fileName;
    }

    /**
     * Cache name is the MD5 of the whole path plus the text after the last dot of its last
     * segment. For example, "x/a.amr" maps to "<md5>.amr". A name with no dot is the suffix itself.
     */
    public static String getAudioFilePath(String path) {
        // get suffix of the url
        String[] tmp = path.substring(path.lastIndexOf('/') + 1).split("\\.");
        String suffix = "." + tmp[tmp.length - 1];

        String fileName = Config.Storage.getAudioFolder() + "/"
                + new Md5FileNameGenerator().generate(path) + suffix;
        return fileName;
    }

    public static boolean isThumbFileExists(String path) {
        path = getImageThumbFilePath(path);
        File file = new File(path);
        return file != null && file.exists() && file.length() > MIN_THUMB_IMAGE_SIZE;
    }

    public static boolean isCompressFileExists(String path) {
        path = getImageCompressFilePath(path);
        File file = new File(path);
        return file != null && file.exists() && file.length() > MIN_COMPRESS_IMAGE_SIZE;
    }

    /**
     * Thumbnail and compressed names carry no extension, only the MD5 of the source path, so the
     * image type does not show in the file name.
     */
    public static String getImageThumbFilePath(String path) {
        String fileName = Config.Storage.getImageThumbFolder() + "/"
                + new Md5FileNameGenerator().generate(path);
        return fileName;
    }

    /**
     * Named from the current millisecond, so two calls within the same millisecond return the same
     * path; the compressed, original and video variants below behave the same way.
     */
    public static String getImageThumbFilePath() {
        String fileName = Config.Storage.getImageThumbFolder() + "/IMG_"
                + System.currentTimeMillis() + ".jpg";
        return fileName;
    }

    public static String getImageCompressFilePath(String path) {
        String fileName = Config.Storage.getImageCompressFolder() + "/"
                + new Md5FileNameGenerator().generate(path);
        return fileName;
    }

    public static String getImageCompressFilePath() {
        String fileName = Config.Storage.getImageCompressFolder() + "/IMG_"
                + System.currentTimeMillis() + ".jpg";
        return fileName;
    }

    public static String getImageOriginFilePath() {
        String fileName = Config.Storage.getImageOriginalFolder() + "/IMG_"
                + System.currentTimeMillis() + ".jpg";
        return fileName;
    }

    public static boolean isVideoExists(String path) {
        path = getVideoFilePath(path);
        File file = new File(path);
        return file != null && file.exists() && file.length() > MIN_VIDEO_SIZE;
    }

    public static String getVideoFilePath() {
        String fileName = Config.Storage.getVideoFolder() + "/" + System.currentTimeMillis()
                + ".mp4";
        return fileName;
    }

    /**
     * Unlike the audio variant, the suffix is the text after the last dot anywhere in the path,
     * not only in its last segment; "v/a.mp4" maps to "<md5>.mp4".
     */
    public static String getVideoFilePath(String path) {
        // get suffix of the url
        String[] tmp = path.split("\\.");
        String suffix = "." + tmp[tmp.length - 1];

        String fileName = Config.Storage.getVideoFolder() + "/"
                + new Md5FileNameGenerator().generate(path) + suffix;
        return fileName;
    }

    /**
     * Checks the given path as it is, without mapping it to a cache path; a null or empty path
     * gives false without touching the disk.
     */
    public static boolean isFileExists(String path) {
        boolean exists = false;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            exists = file != null && file.exists() && file.length() > MIN_FILE_SIZE;
        }
        return exists;
    }

    /**
     * mode以内的随机值
     */
    public static int getRandomJobGroup(int mode) {
        // For a positive mode the result lies in 0..mode-1; a mode of 0 throws ArithmeticException
        // from the remainder.
        return new Random().nextInt(100000) % mode;
    }
}

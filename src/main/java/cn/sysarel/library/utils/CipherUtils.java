/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it as lowercase hexadecimal.
 */
package cn.sysarel.library.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具
 */
public class CipherUtils {

    /**
     * 字符串（UTF-8）的 MD5，32 位小写十六进制
     */
    public static String md5(String string) {
        try {
            // A null string throws NullPointerException at getBytes.
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff turns the signed byte into 0–255, and %02x pads it to two
                // digits, so the 16 digest bytes always give 32 characters. For example, byte -1
                // becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // 每个 Java 平台都必须支持 MD5
            throw new RuntimeException(e);
        }
    }
}

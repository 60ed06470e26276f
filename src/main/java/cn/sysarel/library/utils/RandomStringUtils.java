/*
 * Builds random strings of a given length from either a digit alphabet or an alphanumeric
 * alphabet, drawing from one shared Random.
 */
package cn.sysarel.library.utils;

import java.util.Random;

/**
 * 随机字符串
 */
public class RandomStringUtils {

    private static final String NUMERIC = "0123456789";
    private static final String ALPHANUMERIC = NUMERIC
            + "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random random = new Random();

    /** count 位随机数字 */
    public static String randomNumeric(int count) {
        return random(count, NUMERIC);
    }

    /** count 位随机字母与数字 */
    public static String randomAlphanumeric(int count) {
        return random(count, ALPHANUMERIC);
    }

    private static String random(int count, String chars) {
        // A negative count throws from the StringBuilder constructor, and a count of zero yields
        // an empty string.
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            // nextInt(length) picks each index uniformly from 0 to length−1, for example 0–61 for
            // the 62-character alphanumeric set.
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}

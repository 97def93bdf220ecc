/*
 * Builds random strings from fixed alphabets with one SecureRandom that every call shares.
 */
package com.garbelix.util;

import java.security.SecureRandom;

public class RandomUtils {
    private static final String NUMBERS = "0123456789";
    private static final String LOW_CASE_AND_NUMBERS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    public static String getRandomStringIncludeNumber(int length) {
        return randomString(NUMBERS, length);
    }

    public static String getRandomStringIncludeLowCaseAndNumber(int length) {
        return randomString(LOW_CASE_AND_NUMBERS, length);
    }

    private static String randomString(String chars, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(chars.length()) picks each index evenly in 0..length-1, for example 0..35
            // for the lower-case set. A length of 0 gives "", and a negative length makes the
            // StringBuilder constructor throw.
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}

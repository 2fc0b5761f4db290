/*
 * A string check that tells present values apart from null or empty ones.
 */
package com.yl.codelib.utils;

public class TextUtil {

    /**
     * 非 null 且非空
     */
    public static boolean notNull(String str) {
        return str != null && str.length() > 0;
    }
}

// Stand-in for the maker's com.lanvotro.common library (not available).
package com.lanvotro.common.util;

public class StringUtility {
    public static boolean nullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String toSimpleClassName(String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }
}

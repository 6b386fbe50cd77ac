// Stand-in for the maker's com.lanvotro.common library (not available).
package com.lanvotro.common.util;

public class ArrayUtil {
    public static int indexOf(Object[] array, Object value) {
        for (int i = 0; i < array.length; i++) {
            if (value == null ? array[i] == null : value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }
}

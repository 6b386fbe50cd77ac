// Stand-in for the maker's com.lanvotro.common library (not available).
package com.lanvotro.common.util;

public class EvilTwin {
    /** True only in the tool's own twin process, which the tool starts with this system property set. */
    public static boolean isMe() {
        return Boolean.getBoolean("com.lanvotro.twin");
    }
}

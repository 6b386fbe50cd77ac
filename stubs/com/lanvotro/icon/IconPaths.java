// Stand-in for the maker's com.lanvotro.icon library (not available).
package com.lanvotro.icon;

public class IconPaths {
    /** The path of an icon's disabled variant: the same file name in a "disabled" folder beside it. */
    public static String toDisabledPath(String path) {
        int slash = path.lastIndexOf('/');
        return path.substring(0, slash + 1) + "disabled/" + path.substring(slash + 1);
    }
}

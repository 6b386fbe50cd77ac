// Stand-in for the maker's coverage library com.lanvotro.coverage (not available):
// the current coverage directory and the time of its last change.
package com.lanvotro.coverage;

import java.io.File;

public class CoverageManager {
    private static File coverageDir;
    private static long lastModified;

    public static File getCoverageDir() {
        return coverageDir;
    }

    public static void setCoverageDir(File dir) {
        coverageDir = dir;
    }

    public static void setLastModified() {
        lastModified = System.currentTimeMillis();
    }
}

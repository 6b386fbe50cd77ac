// Stand-in for the maker's com.lanvotro.common library (not available).
package com.lanvotro.common.util;

import java.io.File;
import java.io.IOException;

public class IOUtility {
    public static String getCanonicalPath(File file) throws IOException {
        return file.getCanonicalPath();
    }
}

// Stand-in for the maker's coverage library com.lanvotro.coverage (not available): finds a class's files.
package com.lanvotro.coverage;

import java.io.File;

public interface ClassLocator {
    File findClassFile(String className);

    File findSourceFile(String className);

    boolean isSupported();
}

// Stand-in for the maker's coverage library com.lanvotro.coverage (not available).
package com.lanvotro.coverage;

import java.util.LinkedHashMap;
import java.util.Map;

public class CoverageResults {
    private final Map<String, ClassCoverage> coverageMap = new LinkedHashMap<String, ClassCoverage>();

    /** Class name to its coverage, or to null for a class without (fresh) data. */
    public Map getCoverageMap() {
        return coverageMap;
    }
}

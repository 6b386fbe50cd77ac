// Stand-in for the maker's coverage library com.lanvotro.coverage (not available): the entries of one source line.
package com.lanvotro.coverage;

import java.util.ArrayList;
import java.util.List;

public class LineCoverage {
    private final List<CoverageEntry> entries = new ArrayList<CoverageEntry>();

    public List<CoverageEntry> getEntries() {
        return entries;
    }
}

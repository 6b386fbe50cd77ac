// Stand-in for the maker's coverage library com.lanvotro.coverage (not available): one count of a source line.
package com.lanvotro.coverage;

public class CoverageEntry {
    private final int kind;
    private final int count;

    /** @param kind 0 a line count, 1 and 2 the first half of a branch pair (the next entry is its partner), else a single count */
    public CoverageEntry(int kind, int count) {
        this.kind = kind;
        this.count = count;
    }

    public int getKind() {
        return kind;
    }

    public int getCount() {
        return count;
    }
}

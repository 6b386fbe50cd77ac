// Stand-in for the maker's coverage library com.lanvotro.coverage (not available): one class's coverage.
package com.lanvotro.coverage;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ClassCoverage {
    private final Map<Integer, LineCoverage> lines = new TreeMap<Integer, LineCoverage>();
    private final Map<String, List<Integer>> methodLines = new HashMap<String, List<Integer>>();

    /** Source line (1-based) to its coverage. */
    public Map<Integer, LineCoverage> getLines() {
        return lines;
    }

    Map<String, List<Integer>> getMethodLines() {
        return methodLines;
    }

    public int getCoveragePercent() {
        return percent(lines.keySet());
    }

    /** The per cent of the method's entries that ran; 0 for a method that the data doesn't name. */
    public int getMethodCoveragePercent(String key) {
        List<Integer> methodLineNumbers = methodLines.get(key);
        return methodLineNumbers == null ? 0 : percent(methodLineNumbers);
    }

    private int percent(Collection<Integer> lineNumbers) {
        int all = 0;
        int covered = 0;
        for (Integer line : lineNumbers) {
            LineCoverage coverage = lines.get(line);
            for (int i = 0; coverage != null && i < coverage.getEntries().size(); i++) {
                all++;
                covered += coverage.getEntries().get(i).getCount() > 0 ? 1 : 0;
            }
        }
        return all == 0 ? 0 : covered * 100 / all;
    }
}

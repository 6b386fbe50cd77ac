// Stand-in for the maker's coverage library com.lanvotro.coverage (not available): reads the coverage data
// that the maker's coverage agent would write, in a plain text format of this stand-in's own:
//
// one file per class in the coverage directory, named <binary class name>.cov (p.Outer.cov, p.Outer$Inner.cov);
// blank lines and lines starting with # are skipped; every other line is one of
//   line <n> <kind>:<count> [<kind>:<count> ...]    the entries of source line n (1-based)
//   method <key> <n> [<n> ...]                        a method, keyed name(simple parameter types), and its lines
// kind 0 is a line count; 1 and 2 start a branch pair whose partner is the next entry; any other kind is a single
// count. An entry is covered when its count is above 0; a per cent is covered entries over all entries.
// Data older than the class's class file (as the ClassLocator finds it) is stale and is not read.
package com.lanvotro.coverage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CoverageReader {
    public static final String SUFFIX = ".cov";

    public static CoverageResults read(String[] classNames, File coverageDir, ClassLocator locator) throws IOException {
        CoverageResults results = new CoverageResults();
        for (int i = 0; i < classNames.length; i++) {
            File data = new File(coverageDir, classNames[i] + SUFFIX);
            File classFile = locator.isSupported() ? locator.findClassFile(classNames[i]) : null;
            boolean stale = classFile != null && classFile.lastModified() > data.lastModified();
            results.getCoverageMap().put(classNames[i], data.isFile() && !stale ? parse(data) : null);
        }
        return results;
    }

    private static ClassCoverage parse(File data) throws IOException {
        ClassCoverage coverage = new ClassCoverage();
        for (String text : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] words = text.trim().split("\\s+");
            if (words[0].equals("line")) {
                LineCoverage line = new LineCoverage();
                for (int i = 2; i < words.length; i++) {
                    String[] kindAndCount = words[i].split(":");
                    line.getEntries().add(new CoverageEntry(Integer.parseInt(kindAndCount[0]), Integer.parseInt(kindAndCount[1])));
                }
                coverage.getLines().put(Integer.valueOf(words[1]), line);
            } else if (words[0].equals("method")) {
                List<Integer> lines = new ArrayList<Integer>();
                for (int i = 2; i < words.length; i++) {
                    lines.add(Integer.valueOf(words[i]));
                }
                coverage.getMethodLines().put(words[1], lines);
            } else if (words[0].length() > 0 && !words[0].startsWith("#")) {
                throw new IOException(data + ": not coverage data: " + text);
            }
        }
        return coverage;
    }
}

// Stand-in for the maker's com.lanvotro.common library (not available): writes the troubleshooting zip.
package com.lanvotro.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AgitatorTroubleshootingZip {
    public static final String SUMMARY_ENTRY = "system-summary.txt";

    private final List<File> files = new ArrayList<File>();
    private final File zipFile;
    private final String systemSummary;

    /** Zips the given files, the files of the data directories and the system summary into zipFile. */
    public AgitatorTroubleshootingZip(File dataDir, File extraDataDir, File zipFile, Collection files, String systemSummary) {
        this.zipFile = zipFile;
        this.systemSummary = systemSummary;
        this.files.addAll(files);
        for (File dir : new File[] {dataDir, extraDataDir}) {
            File[] inDir = dir == null ? null : dir.listFiles();
            for (int i = 0; inDir != null && i < inDir.length; i++) {
                this.files.add(inDir[i]);
            }
        }
    }

    public void update() throws IOException {
        Set<String> names = new HashSet<String>();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                if (file.isFile() && names.add(file.getName())) {
                    out.putNextEntry(new ZipEntry(file.getName()));
                    out.write(Files.readAllBytes(file.toPath()));
                }
            }
            out.putNextEntry(new ZipEntry(SUMMARY_ENTRY));
            out.write(systemSummary.getBytes(StandardCharsets.UTF_8));
        }
    }
}

// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available): the project's settings file,
// a properties file named .agitator in the project folder (format: see README).
package com.lanvotro.eclipse.core.resources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Shell;

public class DotAgitatorFile {
    public static final String FILE_NAME = ".agitator";
    public static final String LANVOTRO_DIR = "lanvotro.dir";
    public static final String EXCLUSIONS = "exclusions";
    public static final String COVERAGE_FOLDER = "coverage";

    private final IProject project;
    private final File file;
    private final Properties properties = new Properties();

    public DotAgitatorFile(IProject project) throws IOException {
        this.project = project;
        this.file = new File(project.getLocation().toFile(), FILE_NAME);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
    }

    public File getFile() {
        return file;
    }

    public Properties getProperties() {
        return properties;
    }

    /** The project's lanvotro directory (relative paths are taken from the project folder), or null if unset. */
    public String getLanvotroDir() {
        String dir = properties.getProperty(LANVOTRO_DIR, "").trim();
        if (dir.length() == 0) {
            return null;
        }
        File path = new File(dir);
        return (path.isAbsolute() ? path : new File(file.getParentFile(), dir)).getAbsolutePath();
    }

    /** The folder of the coverage data files: "coverage" in the lanvotro directory, or null if that is unset. */
    public File getCoverageDir() {
        String dir = getLanvotroDir();
        return dir == null ? null : new File(dir, COVERAGE_FOLDER);
    }

    public Set getExclusionPatterns() {
        String value = properties.getProperty(EXCLUSIONS, "");
        Set patterns = new TreeSet(Arrays.asList(value.split(",")));
        patterns.remove("");
        return patterns;
    }

    /** Sets the exclusion patterns; null restores the default, none. */
    public void setExclusionPatterns(Set patterns) {
        if (patterns == null) {
            properties.remove(EXCLUSIONS);
        } else {
            properties.setProperty(EXCLUSIONS, String.join(",", new TreeSet<String>(patterns)));
        }
    }

    public void save(Shell shell) throws IOException, CoreException {
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
        project.refreshLocal(IResource.DEPTH_ONE, null);
    }
}

/*
 * Resolves a class name to its compiled class file and to its source file inside the Java project
 * of one compilation unit, for a coverage reader working through ClassLocator. Both lookups first
 * resolve the name with project.findType, retrying with '$' replaced by '.' so that nested binary
 * names match their source form. findClassFile walks the resolved classpath to the source entry
 * holding the type and builds a candidate path under that entry's output folder or the project's
 * default output folder. findSourceFile returns the local file of the type's resource. Failures
 * are logged and yield null.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.coverage.ClassLocator;
import com.lanvotro.eclipse.core.util.PluginUtils;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;

public class CoverageClassLocator implements ClassLocator {
    /**
     * The unit whose project scopes every lookup; it is set once in the constructor.
     */
    private ICompilationUnit compilationUnit;

    public CoverageClassLocator(ICompilationUnit compilationUnit) {
        this.compilationUnit = compilationUnit;
    }

    public File findClassFile(String className) {
        try {
            IJavaProject project = compilationUnit.getJavaProject();
            if (project == null) {
                return null;
            }
            IType type = project.findType(className);
            if (type == null) {
                // For example "a.B$C" is retried as "a.B.C".
                type = project.findType(className.replace('$', '.'));
                if (type == null) {
                    return null;
                }
            }
            // The true argument tells JDT to skip entries it cannot resolve instead of failing.
            IClasspathEntry[] entries = project.getResolvedClasspath(true);
            for (int i = 0; i < entries.length; i++) {
                // Only the source entry whose path is a prefix of the type's path counts, so the
                // type's own source folder decides which output folder is searched.
                if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE && entries[i].getPath().isPrefixOf(type.getPath())) {
                    try {
                        IPath outputLocation = entries[i].getOutputLocation();
                        // A null entry output means the entry compiles into the project's default
                        // output location.
                        if (outputLocation == null) {
                            outputLocation = project.getOutputLocation();
                            String macroPath = PluginUtils
                                    .makeRealAbsolutePath(outputLocation);
                            if (macroPath != null) {
                                StringBuffer buf = new StringBuffer(macroPath);
                                buf.append(File.separatorChar);
                                // Dots become separator characters, so "a.B" becomes "a/B" on
                                // Unix, and the suffix held in strings[1] is then appended.
                                buf.append(className.replace('.',
                                        File.separatorChar));
                                buf.append(strings[1]);
                                File file = new File(buf.toString());
                                if (file != null && file.exists()) {
                                    return file;
                                }
                                // A missing file moves on to the next source entry instead of
                                // falling through to the workspace lookup below.
                                continue;
                            }
                        }
                        // Reached for an explicit entry output, or for the default output when the
                        // helper above returned null; the workspace path is resolved through the
                        // workspace root.
                        if (outputLocation != null) {
                            IFile outputLocationFile = ResourcesPlugin
                                    .getWorkspace().getRoot()
                                    .getFile(outputLocation);
                            if (outputLocationFile != null) {
                                IPath path = outputLocationFile.getRawLocation();
                                if (path != null) {
                                    String outputPath = path.toString();

                                    if (outputPath != null) {
                                        StringBuffer buf = new StringBuffer(
                                                outputPath);
                                        buf.append(File.separatorChar);
                                        buf.append(className.replace('.', File.separatorChar));
                                        buf.append(strings[1]);
                                        File file = new File(buf.toString());
                                        if (file != null && file.exists()) {
                                            return file;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        // An exception for one entry is logged and the loop goes on with the next
                        // entry.
                        PluginUtils.logExceptionInfo(e, strings[2]);

                    }
                }
            }
        } catch (Exception e) {
            PluginUtils.log(strings[0] + className, strings[2]);
        }
        // Null when no source entry produced an existing file.
        return null;
    }

    public File findSourceFile(String className) {
        try {
            IJavaProject project = compilationUnit.getJavaProject();
            if (project == null) {
                return null;
            }
            IType type = project.findType(className);
            // A type without a resource, such as a library type, is also retried with the '.'
            // form.
            if (type == null || type.getResource() == null) {
                type = project.findType(className.replace('$', '.'));
                if (type == null) {
                    return null;
                }
            }
            // getLocation gives the local file system path and may be null when none can be
            // determined.
            IPath sourcePath = type.getResource().getLocation();
            if (sourcePath == null) {
                return null;
            }
            return sourcePath.toFile();
        } catch (Exception e) {
            PluginUtils.log(strings[0] + className, strings[2]);
            PluginUtils.logExceptionInfo(e, strings[2]);
        }
        return null;
    }

    public boolean isSupported() {
        return true;
    }

    private static String stringifyConstant(String string) {
		char [] cs = toXorChars(string);
	
		return fromXorChars(cs);
	}

	private static String fromXorChars(char [] chars) {
		for (int i = 0, length = chars.length; i < length; ++i) {
			chars[i] = (char)(chars[i]^keyForConstants(i));
		}
		return new String(chars).intern();
	}

	/**
	 * Picks one of five key values by position modulo 5, so the key pattern repeats every five
	 * characters.
	 */
	private static int keyForConstants(int ch) {
		switch (ch % 5) {
			case 0: return 82;
			case 1: return 4;
			case 2: return 90;
			case 3: return 66;
			default: return 19;
		}
	}

	private static char [] toXorChars(String string) {
		char [] cs = string.toCharArray();
		// A one-character input is XORed once here before the positional pass in fromXorChars.
		if (cs.length == 1) {
			cs[0] = (char)(cs[0]^'\023');
		}
		return cs;
	}

	/**
	 * Built once at class initialisation; index 1 is the suffix appended to class paths, while
	 * indexes 0 and 2 are used only for logging.
	 */
	private static String [] strings = {
		stringifyConstant(""), stringifyConstant(""),
		stringifyConstant(""),
	};
}

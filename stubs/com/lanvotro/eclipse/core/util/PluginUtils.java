// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available): plug-in helpers on Eclipse's own API.
package com.lanvotro.eclipse.core.util;

import com.lanvotro.eclipse.core.PluginException;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

public class PluginUtils {
    /** The statuses are this bundle's; the callers' source (a plug-in id or a title) leads their message. */
    private static final String BUNDLE_ID = FrameworkUtil.getBundle(PluginUtils.class).getSymbolicName();

    public static IStatus makeStatus(Throwable e, String source) {
        return new Status(IStatus.ERROR, BUNDLE_ID, source + " " + e, e);
    }

    public static void logExceptionInfo(Throwable e, String source) {
        Platform.getLog(PluginUtils.class).log(makeStatus(e, source));
    }

    public static void log(String message, String source) {
        Platform.getLog(PluginUtils.class).log(new Status(IStatus.INFO, BUNDLE_ID, source + " " + message));
    }

    /** Logs the failure and shows it in an error dialog with the given title. */
    public static void displayExceptionInfo(Shell shell, Throwable e, String title) {
        IStatus status = makeStatus(e, title);
        Platform.getLog(PluginUtils.class).log(status);
        ErrorDialog.openError(shell, title, status.getMessage(), status);
    }

    /** The file system path of a file that a bundle holds. */
    public static Path findFileInPlugin(String bundleId, String path) throws IOException, PluginException {
        Bundle bundle = Platform.getBundle(bundleId);
        URL url = bundle == null ? null : FileLocator.find(bundle, new Path(path), null);
        if (url == null) {
            throw new PluginException("no file " + path + " in bundle " + bundleId);
        }
        return new Path(FileLocator.toFileURL(url).getPath());
    }

    public static File getFile(IResource resource) {
        return resource.getLocation().toFile();
    }

    /** The file system path of a workspace path, or null if nothing is there. */
    public static String makeRealAbsolutePath(IPath workspacePath) {
        IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(workspacePath);
        return resource == null || resource.getLocation() == null ? null : resource.getLocation().toOSString();
    }

    public static void openInEditor(IType type) throws Exception {
        JavaUI.openInEditor(type);
    }

    /** The Java project of the active window's selection, or null. */
    public static IJavaProject getSelectedJavaProject() {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IJavaElement element = window == null ? null
                : SelectionUtils.getJavaElement(window.getSelectionService().getSelection());
        return element == null ? null : element.getJavaProject();
    }

    public static String getSystemSummary() {
        StringBuilder summary = new StringBuilder();
        for (String key : new String[] {"java.version", "java.vendor", "java.home", "os.name", "os.version", "os.arch",
                "user.dir", "eclipse.home.location", "osgi.instance.area"}) {
            summary.append(key).append('=').append(System.getProperty(key)).append('\n');
        }
        Bundle[] bundles = FrameworkUtil.getBundle(PluginUtils.class).getBundleContext().getBundles();
        for (int i = 0; i < bundles.length; i++) {
            summary.append(bundles[i].getSymbolicName()).append(' ').append(bundles[i].getVersion())
                    .append(" state ").append(bundles[i].getState()).append('\n');
        }
        return summary.toString();
    }

    public static boolean isEclipse30() {
        return isPlatform(3, 0);
    }

    public static boolean isEclipse32() {
        return isPlatform(3, 2);
    }

    private static boolean isPlatform(int major, int minor) {
        Version version = Platform.getBundle(Platform.PI_RUNTIME).getVersion();
        return version.getMajor() == major && version.getMinor() == minor;
    }
}

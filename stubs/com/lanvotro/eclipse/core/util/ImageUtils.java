// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available).
package com.lanvotro.eclipse.core.util;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ImageUtils {
    /** The image of a file in the plug-in's bundle, or null if there is no such file (a folder is none). */
    public static ImageDescriptor getImageDescriptor(AbstractUIPlugin plugin, String path) {
        URL url = plugin.getBundle().getEntry(path);
        return url == null || url.getPath().endsWith("/") ? null : ImageDescriptor.createFromURL(url);
    }
}

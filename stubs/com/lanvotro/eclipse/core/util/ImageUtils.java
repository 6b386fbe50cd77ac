// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available).
package com.lanvotro.eclipse.core.util;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ImageUtils {
    /** The image of a file in the plug-in's bundle, or null if there is none. */
    public static ImageDescriptor getImageDescriptor(AbstractUIPlugin plugin, String path) {
        return ResourceLocator.imageDescriptorFromBundle(plugin.getBundle().getSymbolicName(), path).orElse(null);
    }
}

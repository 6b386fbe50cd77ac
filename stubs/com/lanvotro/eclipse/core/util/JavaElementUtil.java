// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available).
package com.lanvotro.eclipse.core.util;

import org.eclipse.jdt.core.IJavaElement;

public class JavaElementUtil {
    public static String getElementLabel(IJavaElement element) {
        return ElementLabels.getLabel(element);
    }
}

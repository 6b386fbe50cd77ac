// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available): JDT's element labels and images.
package com.lanvotro.eclipse.core.util;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaElementLabels;
import org.eclipse.swt.graphics.Image;

public class ElementLabels {
    private static JavaElementLabelProvider images;

    public static String getLabel(IJavaElement element) {
        return JavaElementLabels.getElementLabel(element, JavaElementLabels.M_PARAMETER_TYPES);
    }

    public static Image getImage(IJavaElement element) {
        if (images == null) {
            images = new JavaElementLabelProvider();
        }
        return images.getImage(element);
    }
}

// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available).
package com.lanvotro.eclipse.core.util;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SelectionUtils {
    /** The Java element of a structured selection's first element, or null. */
    public static IJavaElement getJavaElement(ISelection selection) {
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            return Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IJavaElement.class);
        }
        return null;
    }
}

/*
 * Viewer filter that hides Java package fragments containing no compilation units, such as
 * packages holding only subpackages. Every other element passes. A package whose contents cannot
 * be read because of a JavaModelException stays visible rather than being hidden.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class NonEmptyPackageFilter extends ViewerFilter {

    public boolean select(Viewer viewer, Object parentElement, Object element) {
        if (element instanceof IPackageFragment) {
            try {
                ICompilationUnit[] containedCompilationUnits = ((IPackageFragment)element).getCompilationUnits();
                return containedCompilationUnits != null
                        && containedCompilationUnits.length > 0;
            } catch (JavaModelException e) {
                return true;
            }
        }
        return true;
    }
}

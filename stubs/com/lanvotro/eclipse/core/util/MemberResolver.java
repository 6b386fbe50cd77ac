// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available).
package com.lanvotro.eclipse.core.util;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IOrdinaryClassFile;

public class MemberResolver {
    /** The member an element stands for: itself, a unit's primary type or a class file's type; else null. */
    public static IMember resolveMember(IJavaElement element) {
        if (element instanceof IMember) {
            return (IMember) element;
        } else if (element instanceof ICompilationUnit) {
            return ((ICompilationUnit) element).findPrimaryType();
        } else if (element instanceof IOrdinaryClassFile) {
            return ((IOrdinaryClassFile) element).getType();
        }
        return null;
    }
}

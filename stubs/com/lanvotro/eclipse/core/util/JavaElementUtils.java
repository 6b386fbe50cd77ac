// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available).
package com.lanvotro.eclipse.core.util;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;

public class JavaElementUtils {
    /** The element itself if it is a member, else its nearest enclosing member, or null. */
    public static IMember getEnclosingMember(IJavaElement element) {
        for (IJavaElement e = element; e != null; e = e.getParent()) {
            if (e instanceof IMember) {
                return (IMember) e;
            }
        }
        return null;
    }
}

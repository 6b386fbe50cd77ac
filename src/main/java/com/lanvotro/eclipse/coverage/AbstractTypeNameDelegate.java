/*
 * Resolves a Java element to a member and returns the fully qualified name of the first type
 * declared in that member's compilation unit, for use by action delegates. A null element gives
 * null, and a member that cannot be resolved or a unit with no types gives an empty string. A Java
 * model failure falls back to the element's own simple name.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.eclipse.core.util.MemberResolver;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IEditorActionDelegate;

/**
 * Delegate for getting type names from Java elements as strings.
 * 
 */
public abstract class AbstractTypeNameDelegate implements IActionDelegate, IEditorActionDelegate {
    
    public String getTypeName(IJavaElement element) {
        if (element == null) {
            return null;
        }
        try {
            IMember member = MemberResolver.resolveMember(element);
            // Each of these conditions means there is no type to name, so the result is an empty
            // string rather than null.
            if (member == null 
                || member.getCompilationUnit() == null
                || member.getCompilationUnit().getTypes() == null
                || member.getCompilationUnit().getTypes().length == 0) {
                return "";
            }
            // Only the first declared type is used, so a unit declaring several top-level types is
            // named after the first one.
            return member == null ? element.getElementName() :
                member.getCompilationUnit().getTypes()[0].getFullyQualifiedName();
        } catch (JavaModelException e) {
            // On a model exception the simple element name is returned, not a qualified one.
            return element.getElementName();
        }
        
    }

}

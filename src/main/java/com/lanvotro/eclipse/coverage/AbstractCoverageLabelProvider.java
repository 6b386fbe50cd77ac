/*
 * Supplies the font and foreground color shared by the coverage label providers, styling interface
 * code apart from other Java elements. An element counts as interface code when it is an interface
 * type, a compilation unit whose primary type is an interface, or a method declared in an
 * interface. Such elements get an italic font and dark gray text, and every other element gets the
 * default font and the widget foreground color. The italic font is created once in the constructor
 * and belongs to this provider, so dispose must be called when the provider is discarded.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.eclipse.core.util.ElementLabels;
import com.lanvotro.eclipse.core.util.FontUtils;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractCoverageLabelProvider implements IFontProvider, IColorProvider {

    
    /**
     * Italic version of the viewer font, returned by getFont for interface elements and released
     * only by dispose.
     */
    private Font italicFont;

    public AbstractCoverageLabelProvider(Font font) {
        italicFont = FontUtils.createStyledFont(font, SWT.ITALIC);
    }


    /**
     * Releases the italic font, which this provider created and therefore owns; getFont must not
     * be used afterwards.
     */
    public void dispose() {
        italicFont.dispose();
    }

    protected String getLabelText(IJavaElement element) {
        return ElementLabels.getLabel(element);
    }

    /**
     * Any Java model failure while checking, or any element that is not a compilation unit, type
     * or method, yields false, so the element falls back to normal styling.
     */
    protected boolean isInterfaceElement(IJavaElement element) {
        try {
            if (element instanceof ICompilationUnit) {
                // A compilation unit with no primary type counts as not an interface.
                IType type = ((ICompilationUnit) element).findPrimaryType();
                if (type != null && type.isInterface()) {
                    return true;
                }
                return false;
            } else if (element instanceof IType) {
                if (((IType) element).isInterface()) {
                    return true;
                }
                return false;
            } else if (element instanceof IMethod) {
                if (((IMethod) element).getDeclaringType().isInterface()) {
                    return true;
                }
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
        
    }

    /**
     * Returning null makes the viewer use its default font, so only interface elements are
     * restyled.
     */
    public Font getFont(Object element) {
        if (element instanceof IJavaElement) {
            if (isInterfaceElement((IJavaElement) element)) {
                return italicFont;
            }
            return null;
        }
        return null;
    }


    /**
     * Null keeps the viewer's default background for every element.
     */
    public Color getBackground(Object element) {
        return null;
    }


    /**
     * Non-Java objects get the same widget foreground as ordinary Java elements.
     */
    public Color getForeground(Object element) {
        if (element instanceof IJavaElement) {
            if (isInterfaceElement((IJavaElement) element)) {
                return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
            }
            return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
        }
        return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
    }

}

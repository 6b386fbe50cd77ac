/*
 * Produces tree labels for the coverage summary view by appending each element's coverage text,
 * wrapped in a prefix and a suffix, to the element's label. Font and color come from the base
 * class, and the coverage text comes from CoverageTextProvider for this view. The three wrapper
 * strings are built once when the class loads, using the two XOR helpers at the end of the class.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.common.util.StringUtility;
import com.lanvotro.eclipse.core.util.ElementLabels;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider that appends the decorated coverage text to each element's label.
 *
 */
public class CoverageLabelProvider extends AbstractCoverageLabelProvider implements ILabelProvider {

    /**
     * The summary view whose coverage data is used to look up each element's coverage text.
     */
    private CoverageSummaryView view;
    /**
     * Built at class load through toXorChars and then fromXorChars; index 0 is compared with the
     * coverage text, index 2 is the prefix and index 1 the usual suffix in decorate.
     */
    private static String[] decorations = {fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };


    public CoverageLabelProvider(CoverageSummaryView view, Font font) {
        super(font);
        this.view = view;
    }


    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
     */
    public Image getImage(Object element) {
        return ElementLabels.getImage((IJavaElement) element);
    }


    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
     */
    public String getText(Object element) {
        if (element instanceof IJavaElement) {
            // Label first, then the decorated coverage text, which is empty when the element has
            // no coverage text.
            return new StringBuffer().append(getLabelText((IJavaElement) element)).append(decorate(CoverageTextProvider.getCoverageText(view, (IJavaElement) element))).toString();
        } else {
            // A null element yields an empty label instead of throwing on toString.
            if (element == null) {
                return "";
            }
            return element.toString();
        }
    }

    private String decorate(String coverage) {
        // Null or empty coverage adds nothing, so the label shows only the element name.
        if (StringUtility.nullOrEmpty(coverage)) {
            return "";
        }
        // When the coverage text equals the first decoration, the wrapper is closed with a plain
        // "]" instead of the usual suffix.
        if (decorations[0].equals(coverage)) {
            return new StringBuffer().append(decorations[2]).append(coverage).append("]").toString();
        }
        return new StringBuffer().append(decorations[2]).append(coverage).append(decorations[1]).toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse
     * .jface.viewers.ILabelProviderListener)
     */
    public void addListener(ILabelProviderListener listener) {
    }


    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.
     * lang.Object, java.lang.String)
     */
    public boolean isLabelProperty(Object element, String property) {
        // False tells the viewer that no property change requires relabelling an element.
        return false;
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse
     * .jface.viewers.ILabelProviderListener)
     */
    public void removeListener(ILabelProviderListener listener) {
    }

    // Decoding of the obfuscated string constants.
    private static char[] toXorChars(String s) {
        // Only a one-character input is changed here, by XOR with 39; longer inputs are passed
        // through unchanged and then go through a second XOR in fromXorChars.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0]^=39;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        // Each character is XORed with a key picked by its index mod 5: indexes 0 to 4 use 79, 28,
        // 122, 114 and 39, and index 5 starts over at 79.
        for (int i=0; i<chars.length; i++) {
            int key;
            switch(i%5) {
               case 0:
                   key = 79;
                   break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i]=(char)(chars[i]^key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}

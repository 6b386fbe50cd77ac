/*
 * Provides column labels and images for the coverage summary table. The name column shows the
 * element's icon and label, and the coverage column shows the element's coverage text from
 * CoverageTextProvider for this view. When PluginUtils reports Eclipse 3.0, the name column also
 * carries the coverage text, joined to the label by extraText. Font and color come from the base
 * class, and the class's string constants are built at load time by the XOR helpers at the end of
 * the class.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.eclipse.core.util.ElementLabels;
import com.lanvotro.eclipse.core.util.PluginUtils;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Table label provider showing the element label and its coverage text in columns.
 *
 */
public class TableCoverageLabelProvider extends AbstractCoverageLabelProvider implements
        ITableLabelProvider {


    /**
     * Protected static, so subclasses can read it; built at class load through toXorChars and then
     * fromXorChars.
     */
    protected static final String separator = fromXorChars(toXorChars(""));
    /**
     * The summary view whose coverage data is used to look up the coverage column text.
     */
    private CoverageSummaryView view;
    /**
     * Text put between the label and the coverage text in the name column under Eclipse 3.0.
     */
    private static String extraText = fromXorChars(toXorChars(""));


    public TableCoverageLabelProvider(CoverageSummaryView view, Font font) {
        super(font);
        this.view = view;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse
     * .jface.viewers.ILabelProviderListener)
     */
    public void addListener(ILabelProviderListener listener) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.
     * lang.Object, java.lang.String)
     */
    public boolean isLabelProperty(Object element, String property) {
        // False means no property change requires relabelling a row.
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
        // do nothing
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang
     * .Object, int)
     */
    public Image getColumnImage(Object element, int columnIndex) {
        // Only the name column of a Java element gets an icon; the coverage column and any other
        // object get none.
        if (element instanceof IJavaElement) {
            switch (columnIndex) {
            case CoverageSummaryView.NAME_COLUMN:
                return ElementLabels.getImage((IJavaElement) element);
            case CoverageSummaryView.COV_COLUMN:
                break;
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang
     * .Object, int)
     */
    public String getColumnText(Object element, int columnIndex) {
        // The name and coverage columns cast the element to IJavaElement, so table rows are
        // expected to be Java elements.
        switch (columnIndex) {
        case CoverageSummaryView.NAME_COLUMN:
            // Under Eclipse 3.0 the name column also shows the coverage text, so it is readable
            // even without the coverage column.
            if (PluginUtils.isEclipse30()) {
                return new StringBuffer().append(getLabelText((IJavaElement) element)).append(extraText).append(CoverageTextProvider.getCoverageText(view, (IJavaElement) element)).append("").toString();
            } else {
                return getLabelText((IJavaElement) element);
            }
        case CoverageSummaryView.COV_COLUMN:
            return CoverageTextProvider.getCoverageText(view, (IJavaElement) element);
        default:
            // Any other column index falls back to the element's toString.
            return element.toString();
        }
    }
    // Decoding of the obfuscated string constants.
    private static char[] toXorChars(String s) {
        // Only a one-character input is changed here, by XOR with 19, before fromXorChars applies
        // its own key.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0]^=19;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        // Each character is XORed with a key picked by its index mod 5: 63, 25, 83, 66 and 19,
        // starting over at index 5.
        for (int i=0; i<chars.length; i++) {
            int key;
            switch(i%5) {
               case 0:
                   key = 63;
                   break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i]=(char)(chars[i]^key);
        }
        // Interned, so equal results share one instance.
        return new String(chars).intern();
    }
}

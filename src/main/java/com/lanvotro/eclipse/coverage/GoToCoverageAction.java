/*
 * Toolbar action of the coverage summary view that jumps to the selected element by delegating to
 * CoverageSummaryView.goToSelection. It starts disabled. As a selection listener, it enables
 * itself only while the view's selected Java element is a compilation unit or an element numbered
 * after it. The label, tooltip and normal and disabled icons are set once in the constructor.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.eclipse.core.util.ImageUtils;
import com.lanvotro.icon.IconPaths;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class GoToCoverageAction extends Action implements ISelectionChangedListener {
    /**
     * Plugin-relative image key; the disabled icon path is derived from it with
     * IconPaths.toDisabledPath.
     */
    public static final String imageKey = decrypt(toXoredChars(""));
    private final CoverageSummaryView summaryView;
    private static String[] texts;

    static {
        texts = new String[2];
        texts[0] = decrypt(toXoredChars(""));
        texts[1] = decrypt(toXoredChars(""));
    }

    public GoToCoverageAction(final CoverageSummaryView summaryView) {
        super();
        this.summaryView = summaryView;
        final ImageDescriptor image = ImageUtils.getImageDescriptor(AgitatorCoveragePlugin.getDefault(), imageKey);
        setDisabledImageDescriptor(ImageUtils.getImageDescriptor(AgitatorCoveragePlugin.getDefault(), IconPaths.toDisabledPath(imageKey)));
        setImageDescriptor(image);
        setText(texts[0]);
        setToolTipText(texts[1]);
        // Stays disabled until the first selectionChanged event computes the real state.
        setEnabled(false);
    }

    public void run() {
        summaryView.goToSelection();
    }

    private boolean isCoverable(final IJavaElement element) {
        if (element == null) {
            return false;
        } else {
            // Element type constants run from the model down toward members, so 5
            // (COMPILATION_UNIT) and higher pass, e.g. TYPE 7, while PACKAGE_FRAGMENT 4 fails.
            return element.getElementType() >= IJavaElement.COMPILATION_UNIT;
        }
    }

    public void selectionChanged(final SelectionChangedEvent e) {
        // Reads the view's current selection rather than the event's, so enablement follows
        // whatever the view reports as selected.
        setEnabled(isCoverable(CoverageSummaryView.getSelectedElement(summaryView)));
    }

    private static char[] toXoredChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] ^= '<';
        return chars;
    }

    // XOR each char with a repeating five-value key
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 60;
            }
            chars[i] ^= key;
        }
        return (new String(chars)).intern();
    }
}

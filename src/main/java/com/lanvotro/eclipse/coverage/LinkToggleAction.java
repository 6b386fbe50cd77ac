/*
 * Check-box action in the coverage summary view that turns linking on and off. Its checked state
 * and the view's linked flag both follow a boolean in the plugin's preference store. The
 * constructor applies the stored value. Each run reads the stored value, writes the opposite back
 * and applies it to the view and the checkbox. Turning linking on also calls setSelection(false)
 * on the view.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.eclipse.core.util.ImageUtils;
import com.lanvotro.icon.IconPaths;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class LinkToggleAction extends Action {
    public static final String imageKey = decrypt(toXoredChars(""));
    private final CoverageSummaryView summaryView;
    /**
     * Index 0 is the preference key for the linked flag, 1 the action label, 2 the tooltip.
     */
    private static String[] texts;

    static {
        texts = new String[3];
        texts[0] = decrypt(toXoredChars(""));
        texts[1] = decrypt(toXoredChars(""));
        texts[2] = decrypt(toXoredChars(""));
    }

    public LinkToggleAction(final CoverageSummaryView summaryView) {
        super(texts[1], AS_CHECK_BOX);
        this.summaryView = summaryView;
        final ImageDescriptor image = ImageUtils.getImageDescriptor(AgitatorCoveragePlugin.getDefault(), imageKey);
        setDisabledImageDescriptor(ImageUtils.getImageDescriptor(AgitatorCoveragePlugin.getDefault(), IconPaths.toDisabledPath(imageKey)));
        setImageDescriptor(image);
        setToolTipText(texts[2]);
        setChecked(loadLinkedPreference());
        // The view is given the initial state here so it agrees with the checkbox before any run.
        summaryView.setLinked(isChecked());
    }

    private boolean loadLinkedPreference() {
        AgitatorCoveragePlugin plugin = AgitatorCoveragePlugin.getDefault();
        return plugin.getPreferenceStore()
                .getBoolean(texts[0]);
    }

    public void run() {
        // The toggle is computed from the stored preference, not from isChecked, and setChecked
        // below forces the box to the new value; e.g. stored false stores true, links the view and
        // checks the box.
        final boolean isLinked = loadLinkedPreference();
        AgitatorCoveragePlugin.getDefault()
                .getPreferenceStore()
                .setValue(texts[0], !isLinked);
        final boolean setFocusToEditor = !isLinked;
        summaryView.setLinked(!isLinked);
        setChecked(!isLinked);
        // Only when linking has just been turned on.
        if (setFocusToEditor) {
            summaryView.setSelection(false);
        }
    }

    private static char[] toXoredChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) chars[0] ^= '/';
        return chars;
    }

    // XOR each char with a repeating five-value key
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 47;
            }
            chars[i] ^= key;
        }
        return (new String(chars)).intern();
    }
}

/*
 * Opens the element selected in the coverage summary view when the user double-clicks it. Any
 * exception raised while navigating is shown in an error dialog on the view's shell, titled with
 * errorTitle, instead of being passed on to the viewer.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.eclipse.core.util.PluginUtils;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class DoubleClickHandler implements IDoubleClickListener {
    private final CoverageSummaryView view;
    /**
     * Dialog title, built at class load through toXorChars and then fromXorChars.
     */
    private static String errorTitle = fromXorChars(toXorChars(""));

    DoubleClickHandler(CoverageSummaryView view) {
        this.view = view;
    }

    public void doubleClick(DoubleClickEvent event) {
        try {
            view.goToSelection();
        } catch (Exception e) {
            // Catching every exception keeps a failed navigation from breaking the viewer's event
            // handling.
            PluginUtils.displayExceptionInfo(view.getSite().getShell(), e, errorTitle);
        }
    }
        // Decoding of the obfuscated string constants.
        private static char[] toXorChars(String s) {
            // Only a one-character input is changed here, by XOR with 37, before fromXorChars
            // applies its own key.
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0]^=37;
            }
            return chars;
        }

        private static String fromXorChars(char[] chars) {
            // Each character is XORed with a key picked by its index mod 5: 34, 103, 91, 101 and
            // 37, starting over at index 5.
            for (int i=0; i<chars.length; i++) {
                int key;
                switch(i%5) {
                   case 0:
                       key = 34;
                       break;
                    case 1:
                        key = 103;
                        break;
                    case 2:
                        key = 91;
                        break;
                    case 3:
                        key = 101;
                        break;
                    default:
                        key = 37;
                        break;
                }
                chars[i]=(char)(chars[i]^key);
            }
            // Interned, so equal results share one instance.
            return new String(chars).intern();
        }
}

/*
 * Toggles a boolean preference that controls the coverage display and keeps the action's checked
 * state in line with it. init registers this delegate as a listener on the plugin's preference
 * store, and dispose removes it, so every change, including one made elsewhere, updates the check
 * mark. The action is only known once selectionChanged has been called, so before that updates
 * reach only the preference. Running the action flips the stored value, sets the check mark and
 * refreshes every coverage ruler.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.lib.NoObfuscation;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ShowOrHideCoverageWorkbenchAction implements
        IWorkbenchWindowActionDelegate, NoObfuscation, IPropertyChangeListener {
    
    
    /**
     * Set by selectionChanged and cleared by dispose; updateState skips the check mark while it is
     * null.
     */
    private IAction action;
    /**
     * Preference name, built at class load through toXorChars and then fromXorChars, and used for
     * both reading and writing.
     */
    private static String preferenceKey = fromXorChars(toXorChars(""));

    public ShowOrHideCoverageWorkbenchAction() {
    }

    public void dispose() {
        action = null;
        // Unregistering stops a disposed delegate from receiving preference changes.
        AgitatorCoveragePlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
    }

    public void init(IWorkbenchWindow window) {
        // Registration here pairs with removal in dispose; without it, changes made elsewhere
        // would not update the check mark.
        AgitatorCoveragePlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
    }

    /*
    *  (non-Javadoc)
    * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
    */
    public void run(IAction action) {
        // The value is read fresh and inverted, so each run flips it: true becomes false and false
        // becomes true.
        boolean enabled = AgitatorCoveragePlugin.getDefault().getPreferenceStore().getBoolean(preferenceKey);
        AgitatorCoveragePlugin.getDefault().getPreferenceStore().setValue(preferenceKey, !enabled);
        action.setChecked(!enabled);
        // Rulers are refreshed so open editors show or hide coverage at once.
        CoverageRuler.refreshAll();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(
     * org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // The action is remembered so later preference changes can update its checked state.
        this.action = action;
        updateState();
    }
    
    private void updateState() {
        boolean enabled = AgitatorCoveragePlugin.getDefault().getPreferenceStore().getBoolean(preferenceKey);
        // With no action yet, or after dispose, only the preference is read.
        if (action != null) {
            action.setChecked(enabled);
        }
    }

    /**
     * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent event) {
        // Any preference change triggers a re-read of this key, not only changes to this key.
        updateState();
    }

    // Decoding of the obfuscated string constants.
    private static char[] toXorChars(String s) {
        // Only a one-character input is changed here, by XOR with 69, before fromXorChars applies
        // its own key.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0]^=69;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        // Each character is XORed with a key picked by its index mod 5: 71, 78, 119, 105 and 69,
        // starting over at index 5.
        for (int i=0; i<chars.length; i++) {
            int key;
            switch(i%5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i]=(char)(chars[i]^key);
        }
        // Interned, so equal results share one instance.
        return new String(chars).intern();
    }
    
}

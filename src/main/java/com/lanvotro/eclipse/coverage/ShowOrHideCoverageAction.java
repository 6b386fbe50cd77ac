package com.lanvotro.eclipse.coverage;

import com.lanvotro.lib.NoObfuscation;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Toggles the coverage visibility
 */
public class ShowOrHideCoverageAction implements IEditorActionDelegate, NoObfuscation {

    private static String coverageVisibilityKey = 
        fromXorChars(toXorChars(""));

    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
    }

    public void run(IAction action) {
        boolean vis = AgitatorCoveragePlugin.getDefault().getPreferenceStore().getBoolean(coverageVisibilityKey);
        AgitatorCoveragePlugin.getDefault().getPreferenceStore().setValue(coverageVisibilityKey, !vis);
        action.setChecked(!vis);
        CoverageRunner.updateCoverageDisplay();
    }

    public void selectionChanged(IAction action, ISelection selection) {
        updateState(action);
    }
    private void updateState(IAction action) {
        action.setChecked(AgitatorCoveragePlugin.getDefault().getPreferenceStore().getBoolean(coverageVisibilityKey));
    }
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        updateState(action);
    }
    
  private static char[] toXorChars(String in) { 
    char c[] = in.toCharArray(); 
    if (c.length == 1) c[0] = (char) ((int) c[0] ^ 0x2d); 
    return c;  
  }

  private static String fromXorChars(char[] in) { 
    for (int i = 0, max = in.length; i < max; i++) { 
       in[i] ^= (((i % 5) == 0) ? 	'L' :
      								(((i % 5) == 1) ? 	'S' : 
      													(((i % 5) == 2) ? 	'\u0007' :
      																		(((i % 5) == 3) ? 	'\u001F' :
      																							'-')))); 
    } 
    return (new String(in)).intern(); 
  } 
}

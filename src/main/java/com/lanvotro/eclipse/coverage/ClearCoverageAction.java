/*
 * Workbench window action that starts a user-visible CoverageRefreshJob. init records the window
 * and registers the action as a post-selection listener, and dispose removes it. The
 * part-selection callback does nothing, while the action-level selectionChanged enables the action
 * and sets its label each time it is called.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.lib.NoObfuscation;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ClearCoverageAction extends AbstractTypeNameDelegate
		implements IWorkbenchWindowActionDelegate, ISelectionListener,
		NoObfuscation {

	/**
	 * Set by init and read by dispose, so dispose relies on init having run first.
	 */
	private IWorkbenchWindow window;

	/*
	 * @see IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
		window.getSelectionService().removePostSelectionListener(this);
	}

	/*
	 * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
		window.getSelectionService().addPostSelectionListener(this);
	}

	/*
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// The action is enabled whatever the selection is.
		action.setEnabled(true);
		action.setText(strings[0]);
	}

	/**
	 * Returns the first element of a non-empty structured selection. An empty selection, a
	 * non-structured selection or null gives null.
	 */
	public static Object getFirstSelection(ISelection s) {
		if (s instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) s;
			return ss.isEmpty() ? null : ss.getFirstElement();
		}
		return null;
	}

	/*
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// The job is named by strings[1]. setUser(true) marks it as started by the user, so the
		// workbench shows its progress, and schedule queues it to run in the background.
		CoverageRefreshJob job = new CoverageRefreshJob(strings[1]);
		job.setUser(true);
		job.schedule();
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {

	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	}

	private static String[] strings;

	// Decodes the obfuscated string constants.
	private static char[] prepareChars(String s)
	{
		char ac[] = s.toCharArray();
		if(ac.length == 1)
			ac[0] ^= '0';
		return ac;
	}
	private static String decodeString(char ac[])
	{
		// Each character is XORed with a key chosen by its index mod 5, and the result is
		// interned.
		int i = ac.length;
		int j;
		for(j = 0; i > j; j++)
		{
			char c = ac[j];
			char c1;
			switch(j % 5)
			{
			case 0: // '\0'
				c1 = '\036';
				break;

			case 1: // '\001'
				c1 = '\026';
				break;

			case 2: // '\002'
				c1 = '\024';
				break;

			case 3: // '\003'
				c1 = '\\';
				break;

			default:
				c1 = '0';
				break;
			}
			ac[j] = (char)(c ^ c1);
		}

		return (new String(ac)).intern();
	}

	static 
	{
		String as[] = new String[2];
		as[0] = decodeString(prepareChars(""));
		as[1] = decodeString(prepareChars(""));
		strings = as;
	}
}

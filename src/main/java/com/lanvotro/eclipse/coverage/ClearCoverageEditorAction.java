/*
 * Editor action that is enabled for every Java element. When run, it schedules a user-visible
 * CoverageRefreshJob whose name is the single string constant decoded when the class loads.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.eclipse.core.action.EditorActionDelegate;
import com.lanvotro.lib.NoObfuscation;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.ui.IEditorPart;

public class ClearCoverageEditorAction extends EditorActionDelegate implements
		NoObfuscation {

	/*
	 * @see EditorActionDelegate#enableForJavaElement(IEditorPart, IJavaElement)
	 */
	public boolean enableForJavaElement(IEditorPart targetEditor,
			IJavaElement resource) {
		// Enablement ignores both the editor and the element.
		return true;
	}

	/*
	 * @see EditorActionDelegate#runEx(IEditorPart)
	 */
	public void runEx(IEditorPart targetEditor) throws Exception {
		// The job does not depend on targetEditor; setUser(true) makes the workbench report its
		// progress to the user.
		CoverageRefreshJob job = new CoverageRefreshJob(string);
		job.setUser(true);
		job.schedule();
	}

	private static String string;

	// Decodes the obfuscated string constant.
	private static char[] prepareChars(String s)
	{
		// A one-character array is first XORed with the value 16, which is also the key for every
		// fifth position.
		char ac[] = s.toCharArray();
		if(ac.length == 1)
			ac[0] ^= 16;
		return ac;
	}
	private static String decodeString(char ac[])
	{
		// Each character is XORed with the key for its index mod 5, and the result is interned.
		int i = ac.length;
		int j;
		for(j = 0; i > j; j++)
		{
			char c = ac[j];
			char c1;
			switch(j % 5)
			{
			case 0: // '\0'
				c1 = '\005';
				break;

			case 1: // '\001'
				c1 = 'g';
				break;

			case 2: // '\002'
				c1 = 'e';
				break;

			case 3: // '\003'
				c1 = ']';
				break;

			default:
				c1 = '\020';
				break;
			}
			ac[j] = (char)(c ^ c1);
		}

		return (new String(ac)).intern();
	}

	static 
	{
		string = decodeString(prepareChars(""));
	}
}

/*
 * Editor action that selects the extended coverage ruler and is checked while the stored ruler
 * type equals COVERAGE_EXTENDED. updateEnablement gates the action on the editor input adapting to
 * a resource, then compares the stored int. runEx stores COVERAGE_EXTENDED and triggers
 * CoverageRunner.refreshAll. Here encodedStrings[1] names the adapter class and encodedStrings[0]
 * is the preference key.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.lib.NoObfuscation;

import com.lanvotro.eclipse.core.action.EditorActionDelegate;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.ui.IEditorPart;

public class CoverageFullActionDelegate extends EditorActionDelegate implements NoObfuscation {

	public void updateEnablement() {
		// An absent action, editor or input makes this a no-op rather than a NullPointerException.
		if (getAction() == null || getEditor() == null || getEditor().getEditorInput() == null) {
			return;
		}
		
		// The class is looked up by name only on the first call and kept in resourceClass
		// afterwards.
		IResource resource = (IResource) getEditor().getEditorInput().getAdapter(resourceClass == null ? (resourceClass = loadClass(encodedStrings[1])) : resourceClass);
		
		if (resource == null) {
			// Input with no resource disables the action and clears its check mark.
			getAction().setChecked(false);
			getAction().setEnabled(false);
			return;
		}
		
		getAction().setEnabled(true);

		int rulerType = AgitatorCoveragePlugin.getDefault()
			.getPreferenceStore()
			.getInt(encodedStrings[0]);
		
		
		// Value 2 checks the action; 0 or 1 clears it.
		getAction().setChecked(rulerType == CoveragePreferences.COVERAGE_EXTENDED);
	}

	public boolean enableForJavaElement(IEditorPart editorPart, IJavaElement elem) {
		// Returns true for every element, leaving enablement to updateEnablement.
		return true;
	}

	public void runEx(IEditorPart editorPart) throws Exception  {
		AgitatorCoveragePlugin.getDefault()
				.getPreferenceStore()
				.setValue(encodedStrings[0], CoveragePreferences.COVERAGE_EXTENDED);
		// The preference is written before the refresh, so the refresh sees the new ruler type.
		CoverageRunner.refreshAll();
	}

	// lazily resolved IResource class used as adapter type
	static Class resourceClass;

	private static String[] encodedStrings = new String[] {
		unscramble(toXorChars("")),
		unscramble(toXorChars(""))
	};
	/**
	 * Failure surfaces as NoClassDefFoundError with the original exception as its cause.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		// A single-character input is XORed with 121 here and again in unscramble.
		if (chars.length == 1) {
			chars[0] ^= 121;
		}
		return chars;
	}
	// XOR-decodes a string with a five-value repeating key
	private static String unscramble(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// Position modulo 5 selects the XOR value; index 4 and index 9 both fall to the
			// default branch.
			switch (i % 5) {
			case 0:
				chars[i] ^= 36;
				break;
			case 1:
				chars[i] ^= 37;
				break;
			case 2:
				chars[i] ^= 104;
				break;
			case 3:
				chars[i] ^= 74;
				break;
			default:
				chars[i] ^= 121;
				break;
			}
		}
		return new String(chars).intern();
	}
}

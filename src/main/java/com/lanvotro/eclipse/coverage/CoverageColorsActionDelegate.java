/*
 * Editor action that switches the coverage ruler to the abbreviated mode and shows itself as
 * checked while that mode is stored. updateEnablement enables it only when the editor input adapts
 * to a resource, then reads the ruler type int from the plugin's preference store. runEx writes
 * COVERAGE_ABBREVIATED under the same key and asks CoverageRunner to refresh. The adapter class
 * name and the preference key come from encodedStrings, which is built once at class
 * initialization.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.lib.NoObfuscation;

import com.lanvotro.eclipse.core.action.EditorActionDelegate;

import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.ui.IEditorPart;

public class CoverageColorsActionDelegate extends EditorActionDelegate implements NoObfuscation {

	public void updateEnablement() {
		// Leaves the action state untouched until an action, an editor and an input all exist,
		// since every later step dereferences them.
		if (getAction() == null || getEditor() == null || getEditor().getEditorInput() == null) {
			return;
		}
		
		// The first call loads the class named by encodedStrings[0] and caches it; later calls
		// reuse the cached class.
		IResource resource = (IResource) getEditor().getEditorInput().getAdapter(resourceClass == null ? (resourceClass = loadClass(encodedStrings[0])) : resourceClass);
		
		if (resource == null) {
			// Without a resource the action is shown unchecked and disabled, so this mode cannot
			// be picked for such input.
			getAction().setChecked(false);
			getAction().setEnabled(false);
			return;
		}
		
		getAction().setEnabled(true);

		int rulerType = AgitatorCoveragePlugin.getDefault()
			.getPreferenceStore()
			.getInt(encodedStrings[1]);
		
		
		// Checked only when the stored int is 1; a stored 0, 2 or any other value leaves it
		// unchecked.
		getAction().setChecked(rulerType == CoveragePreferences.COVERAGE_ABBREVIATED);
	}

	public boolean enableForJavaElement(IEditorPart editorPart, IJavaElement elem) {
		// Always true, so the resource check in updateEnablement alone decides enablement.
		return true;
	}

	public void runEx(IEditorPart editorPart) throws Exception  {
		AgitatorCoveragePlugin.getDefault()
				.getPreferenceStore()
				.setValue(encodedStrings[1], CoveragePreferences.COVERAGE_ABBREVIATED);
		CoverageRunner.refreshAll();
	}

	// lazily resolved IResource class used as adapter type
	static Class resourceClass;

	private static String[] encodedStrings = new String[] {
		unscramble(toXorChars("")),
		unscramble(toXorChars(""))
	};
	/**
	 * Wraps the checked ClassNotFoundException as the cause of an unchecked NoClassDefFoundError,
	 * so the lookup can sit inside an expression.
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
		// Only a one-character input is changed here; empty and longer inputs pass through
		// untouched.
		if (chars.length == 1) {
			chars[0] ^= 127;
		}
		return chars;
	}
	// XOR-decodes a string with a five-value repeating key
	private static String unscramble(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// The key value is chosen by position, so index 7 gives 7 % 5 = 2 and takes the third
			// value.
			switch (i % 5) {
			case 0:
				chars[i] ^= 76;
				break;
			case 1:
				chars[i] ^= 83;
				break;
			case 2:
				chars[i] ^= 126;
				break;
			case 3:
				chars[i] ^= 3;
				break;
			default:
				chars[i] ^= 127;
				break;
			}
		}
		return new String(chars).intern();
	}
}

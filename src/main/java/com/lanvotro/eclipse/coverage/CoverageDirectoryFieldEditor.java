/*
 * Validates the coverage-directory field of the project properties page as the user types. Each
 * check first restores the message captured at construction and rejects an empty path or an
 * existing non-directory. It then requires the directory's last name segment to equal a fixed
 * expected name and its canonical path to lie strictly inside the project's canonical path,
 * switching the error message to match the rule that failed. Any exception during the check counts
 * as invalid.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.common.util.IOUtility;
import com.lanvotro.eclipse.core.util.PluginUtils;

import java.io.File;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

 class CoverageDirectoryFieldEditor extends DirectoryFieldEditor {
    /**
     * Read once when the instance is built, after the superclass constructor; doCheckState puts it
     * back first so a message from an earlier failed rule does not linger.
     */
    String errorMessage = this.getErrorMessage();
    private final AgitatorProjectPropertiesPage page;
    /**
     * Filled by the static block: indexes 0 and 1 are error messages, index 2 is the required
     * directory name.
     */
    private static String[] texts;

    static {
        texts = new String[3];
        texts[0] = decrypt(toXoredChars(""));
        texts[1] = decrypt(toXoredChars(""));
        texts[2] = decrypt(toXoredChars(""));
    }

    public CoverageDirectoryFieldEditor(final AgitatorProjectPropertiesPage page, final String name,
            final String labelText, final Composite parent) {
        super(name, labelText, parent);
        this.page = page;
    }

    /**
     * Forces per-keystroke validation whenever the text control is obtained through this overload,
     * so doCheckState runs on every edit.
     */
    public Text getTextControl(final Composite parent) {
        setValidateStrategy(VALIDATE_ON_KEY_STROKE);
        return super.getTextControl(parent);
    }

    protected boolean doCheckState() {
        this.setErrorMessage(errorMessage);
        final String path = getTextControl().getText().trim();
        if (path.length() == 0) {
            return false;
        }

        final File dir = new File(path);

        // Coverage directory must not exist or must be a directory
        if (dir.exists() && !dir.isDirectory()) { return false; }

        try {
            // Both sides are canonical so the prefix test below compares resolved paths, e.g.
            // /ws/p/../q/x resolves outside /ws/p; a failing project lookup lands in the catch
            // below.
            final String projectCanonicalPath = IOUtility.getCanonicalPath(PluginUtils.getFile(AgitatorProjectPropertiesPage.getProjectOf(page)));
            final String collectionDirCanonicalPath = IOUtility.getCanonicalPath(dir);
            // The last path segment must match the fixed name exactly (case-sensitive
            // String.equals) before containment is examined.
            if (!texts[2].equals(dir.getName())) {
                this.setErrorMessage(texts[1]);
                return false;
            }
            this.setErrorMessage(texts[0]);
            // the collection directory must be a strict sub-directory of
            // the project directory
            if (collectionDirCanonicalPath.length() <= projectCanonicalPath.length() + 1 || !collectionDirCanonicalPath.startsWith(projectCanonicalPath + File.separator)){
            	return false;
            }

            return true;
        } catch (final Exception e) {
            return false;
        }
    }
	/**
	 * Returns the characters of text, flipping a single-character input with a fixed XOR; empty or
	 * longer input comes back unchanged.
	 */
	private static char[] toXoredChars(String text) {
	        char[] chars = text.toCharArray();
	        if (chars.length == 1) chars[0] ^= 'D';
	        return chars;
	    }

	    // XOR each char with a repeating five-value key
	    private static String decrypt(char[] chars) {
	        // The key is chosen by position modulo 5, e.g. index 7 gives 7 % 5 = 2 and key 75; the
	        // array is changed in place before becoming an interned String.
	        for (int i = 0; i < chars.length; i++) {
	            int key;
	            switch (i % 5) {
	                case 0:
	                    key = 123;
	                    break;
	                case 1:
	                    key = 6;
	                    break;
	                case 2:
	                    key = 75;
	                    break;
	                case 3:
	                    key = 127;
	                    break;
	                default:
	                    key = 68;
	            }
	            chars[i] ^= key;
	        }
	        return (new String(chars)).intern();
	    }
}

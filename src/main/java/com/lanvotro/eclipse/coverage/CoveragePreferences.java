/*
 * Preference page that lets the user choose the coverage ruler type from three radio options,
 * stored in the plugin's preference store under COVERAGE_RULER_TYPE. The ints 0, 1 and 2 defined
 * here are what the coverage action delegates compare against and write. The constructor binds the
 * page to the plugin store, and createFieldEditors builds one radio group whose rows pair a label
 * with one of those ints. Titles, labels and the help context come from encodedStrings, built at
 * class initialization.
 */
package com.lanvotro.eclipse.coverage;

import com.lanvotro.eclipse.core.util.HelpSupport;
import com.lanvotro.eclipse.core.util.RadioGroupFieldEditor;
import com.lanvotro.lib.NoObfuscation;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CoveragePreferences extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage, NoObfuscation {
	
	public static final String COVERAGE_RULER_TYPE;
	
	/**
	 * Off, abbreviated and extended map to 0, 1 and 2; the actions check themselves by equality
	 * with these values.
	 */
	public static final int COVERAGE_OFF = 0;
	public static final int COVERAGE_ABBREVIATED = 1;
	public static final int COVERAGE_EXTENDED = 2;
	
	public static final String SHOW_COVERAGE;
	static {
		// Static initializers run in textual order, so both keys are set before encodedStrings;
		// they call only unscramble and never read that array.
		SHOW_COVERAGE = unscramble(toXorChars(""));
	}
	static {
		COVERAGE_RULER_TYPE = unscramble(toXorChars(""));
	}

	private RadioGroupFieldEditor coverageRulerType;

	/**
	 * Creates a new CoveragePreferences object.
	 */
	public CoveragePreferences() {
		// Uses encodedStrings[5] as the page title with a grid layout; the array is already built
		// because class initialization finishes first.
		super(encodedStrings[5], FieldEditorPreferencePage.GRID);
		// Binding the plugin store here is what lets the radio group load and save the same value
		// the actions read.
		super.setPreferenceStore(AgitatorCoveragePlugin.getDefault()
				.getPreferenceStore());
	}

	public void performHelp() {
		// The same help context id, encodedStrings[4], is attached to the field editor parent in
		// createFieldEditors.
		HelpSupport.displayHelp(encodedStrings[4]);
	}

	protected void createFieldEditors() {
		HelpSupport.setHelp(getFieldEditorParent(), encodedStrings[4]);
		
		// Rows appear in the order extended, abbreviated, off, each pairing a label with its
		// Integer value.
		Object[][] coverageLabels = new Object[][] {
		{encodedStrings[3], new Integer(COVERAGE_EXTENDED)},
		{encodedStrings[0], new Integer(COVERAGE_ABBREVIATED)},
		{encodedStrings[1], new Integer(COVERAGE_OFF)},
		};
		// The group is keyed by COVERAGE_RULER_TYPE, with encodedStrings[2] as its label.
		coverageRulerType = new RadioGroupFieldEditor(
		COVERAGE_RULER_TYPE,
		encodedStrings[2],
		coverageLabels, getFieldEditorParent());
		addField(coverageRulerType);

	}

	/**
	 * Empty because the preference store is already set in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}

	private static String[] encodedStrings = new String[] {
		unscramble(toXorChars("")),
		unscramble(toXorChars("")),
		unscramble(toXorChars("")),
		unscramble(toXorChars("")),
		unscramble(toXorChars("")),
		unscramble(toXorChars("")),
	};
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		// A one-character input is XORed with 10 here, then again in unscramble.
		if (chars.length == 1) {
			chars[0] ^= 10;
		}
		return chars;
	}
	// XOR-decodes a string with a five-value repeating key
	private static String unscramble(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// Position modulo 5 picks the XOR value, so index 6 takes the second value.
			switch (i % 5) {
			case 0:
				chars[i] ^= 20;
				break;
			case 1:
				chars[i] ^= 6;
				break;
			case 2:
				chars[i] ^= 62;
				break;
			case 3:
				chars[i] ^= 53;
				break;
			default:
				chars[i] ^= 10;
				break;
			}
		}
		return new String(chars).intern();
	}
}

// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available): radio buttons storing an int.
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.widgets.Composite;

public class RadioGroupFieldEditor extends org.eclipse.jface.preference.RadioGroupFieldEditor {
    /** @param rows {label, Integer value} per button */
    public RadioGroupFieldEditor(String name, String labelText, Object[][] rows, Composite parent) {
        super(name, labelText, 1, toLabelsAndValues(rows), parent);
    }

    private static String[][] toLabelsAndValues(Object[][] rows) {
        String[][] labelsAndValues = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            labelsAndValues[i] = new String[] {(String) rows[i][0], String.valueOf(rows[i][1])};
        }
        return labelsAndValues;
    }
}

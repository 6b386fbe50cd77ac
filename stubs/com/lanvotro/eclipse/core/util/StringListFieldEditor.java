// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available): a list of strings with
// Add and Remove buttons (JFace's ListEditor), its list control open to subclasses.
package com.lanvotro.eclipse.core.util;

import org.eclipse.jface.preference.ListEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public abstract class StringListFieldEditor extends ListEditor {
    protected List list;

    protected StringListFieldEditor(String name, String labelText, Composite parent) {
        super(name, labelText, parent);
    }

    public List getListControl(Composite parent) {
        list = super.getListControl(parent);
        return list;
    }

    protected Shell getDialogShell() {
        return getShell();
    }

    protected abstract String joinItems(String[] items);

    protected abstract String[] splitItems(String stringList);

    protected abstract String promptForNewItem();

    protected String createList(String[] items) {
        return joinItems(items);
    }

    protected String[] parseString(String stringList) {
        return splitItems(stringList);
    }

    protected String getNewInputObject() {
        return promptForNewItem();
    }
}

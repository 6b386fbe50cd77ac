// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available): a library path, typed or browsed for.
package com.lanvotro.eclipse.core.util;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringButtonFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

public class LibraryPathFieldEditor extends StringButtonFieldEditor {
    private final IProject project;

    public LibraryPathFieldEditor(IProject project, String name, String labelText, IPreferenceStore store,
            Composite parent) {
        super(name, labelText, parent);
        this.project = project;
        setPreferenceStore(store);
    }

    /** Browses for a jar, starting in the project's folder. */
    protected String changePressed() {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        dialog.setFilterPath(project.getLocation().toOSString());
        dialog.setFilterExtensions(new String[] {"*.jar", "*"});
        return dialog.open();
    }
}

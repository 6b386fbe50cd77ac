package com.lanvotro.eclipse.coverage;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public interface ProjectCoverageSettings {

    /**
     * Create the field editor to edit these settings
     *
     * @param javaProject IJavaProject to get/set coverage properties
     * @param parent Composite to use to layout this field
     *
     * @return FieldEditor for this type of setting
     */
    FieldEditor createFieldEditor(IJavaProject javaProject, Composite parent);

    /**
     * Apply the settings from the field editor to the project
     *
     * @param project IProject to set the coverage settings for
     * @param shell parent Shell
     *
     * @exception Exception if anything goes wrong
     */
    void applyToProject(IProject project, Shell shell) throws Exception;

    /**
     * Reset coverage settings.
     */
    void reset();
}

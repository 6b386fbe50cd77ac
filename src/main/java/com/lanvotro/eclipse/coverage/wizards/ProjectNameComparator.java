/*
 * Orders Java projects by their workspace project name, ignoring case, so the report page can sort
 * its combo. Both arguments must be IJavaProject, or the casts throw ClassCastException.
 */
package com.lanvotro.eclipse.coverage.wizards;

import java.util.Comparator;

import org.eclipse.jdt.core.IJavaProject;

/**
 * Comparator used to sort projects by name.
 */
class ProjectNameComparator implements Comparator {
	private final TroubleshootingReportPage page;

    ProjectNameComparator(TroubleshootingReportPage page) {
		this.page = page;
	}
    
    public int compare(Object o1, Object o2) {
        IJavaProject p1 = (IJavaProject) o1;
        IJavaProject p2 = (IJavaProject) o2;
        
        return p1.getProject().getName().compareToIgnoreCase(p2.getProject().getName());
    }
}

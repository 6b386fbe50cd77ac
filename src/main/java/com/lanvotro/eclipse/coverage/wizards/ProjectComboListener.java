package com.lanvotro.eclipse.coverage.wizards;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Selection listener for the project combo; it takes no action.
 */
class ProjectComboListener implements SelectionListener {
	private final TroubleshootingReportPage page;

    ProjectComboListener(TroubleshootingReportPage page) {
		this.page = page;
	}
    
    public void widgetDefaultSelected(SelectionEvent e) {//no-op
    }

    public void widgetSelected(SelectionEvent e) {//no-op
    }
}

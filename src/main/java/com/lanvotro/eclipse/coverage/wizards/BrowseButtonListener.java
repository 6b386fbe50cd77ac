package com.lanvotro.eclipse.coverage.wizards;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A listener for the Browse button; opens the file dialog.
 */
class BrowseButtonListener extends SelectionAdapter {
	private final TroubleshootingReportPage page;

    BrowseButtonListener(TroubleshootingReportPage page) {
		this.page = page;
	}
    
    public void widgetSelected(SelectionEvent e) {
        TroubleshootingReportPage.browseFor(page);
    }
}

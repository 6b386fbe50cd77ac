/*
 * Re-runs the page's validation on every event it receives and sets the page's completion flag to
 * the result, so Finish follows the destination field.
 */
package com.lanvotro.eclipse.coverage.wizards;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A listener for page completion checks.
 */
class PageCompleteListener implements Listener {
	private final TroubleshootingReportPage page;

    PageCompleteListener(TroubleshootingReportPage page) {
		this.page = page;
	}
    
    public void handleEvent(Event e) {
        page.setPageComplete(TroubleshootingReportPage.isPageValid(page));
    }
}

/*
 * Fills the summary view's context menu each time it is about to open, so the entries match the
 * current state.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

class ContextMenuListener implements IMenuListener {
    private final CoverageSummaryView view;

    ContextMenuListener(CoverageSummaryView view) {
        this.view = view;
    }

    public void menuAboutToShow(IMenuManager manager) {
        CoverageSummaryView.populateContextMenu(view, manager);
    }
}

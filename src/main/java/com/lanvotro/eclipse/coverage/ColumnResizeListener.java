/*
 * Re-lays out the summary view's columns whenever the observed control is resized, using the
 * view's main composite.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ColumnResizeListener extends ControlAdapter {

    private final CoverageSummaryView view;

    ColumnResizeListener(CoverageSummaryView view) {
        this.view = view;
    }

    public void controlResized(ControlEvent event) {
        view.resizeColumns(CoverageSummaryView.getMainComposite(view));
    }
}

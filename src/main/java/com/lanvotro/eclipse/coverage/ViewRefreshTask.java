/*
 * Refreshes the summary viewer's structure without forcing existing labels to update, and does
 * nothing once the viewer is missing or disposed.
 */
package com.lanvotro.eclipse.coverage;

class ViewRefreshTask implements Runnable {
    private final CoverageSummaryView view;

    ViewRefreshTask(CoverageSummaryView view) {
        this.view = view;
    }

    public void run() {
        if (CoverageSummaryView.getViewer(view) == null
                || CoverageSummaryView.getViewer(view).getControl().isDisposed()) {
            return;
        }
        CoverageSummaryView.getViewer(view).refresh(false);
    }
}

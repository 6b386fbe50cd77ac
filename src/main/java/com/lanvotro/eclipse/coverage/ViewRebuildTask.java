/*
 * Rebuilds the view's current selection if the viewer still exists and the view is listening; a
 * missing or disposed viewer makes it do nothing.
 */
package com.lanvotro.eclipse.coverage;

class ViewRebuildTask implements Runnable {
    private final CoverageSummaryView view;

    ViewRebuildTask(CoverageSummaryView view) {
        this.view = view;
    }

    public void run() {
        if (CoverageSummaryView.getViewer(view) == null
                || CoverageSummaryView.getViewer(view).getControl().isDisposed()) {
            return;
        }
        if (view.isListening()) {
            view.forceRebuildOfCurrentSelection(true);
        }
    }
}

/*
 * Runs the view's selection update with the given listening flag and ignores any exception it
 * throws.
 */
package com.lanvotro.eclipse.coverage;

class SelectionUpdateTask implements Runnable {
    private final boolean listening;

    private final CoverageSummaryView view;

    SelectionUpdateTask(CoverageSummaryView view, boolean listening) {
        this.view = view;
        this.listening = listening;
    }

    public void run() {
        try {
            view.updateSelection(listening);
        } catch (Exception e) {
            // failures while updating the selection are ignored
        }
    }
}

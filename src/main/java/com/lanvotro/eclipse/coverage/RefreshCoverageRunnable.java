/*
 * Refreshes the ruler's coverage, then lays out its viewer and schedules a redraw, in that order.
 */
package com.lanvotro.eclipse.coverage;

class RefreshCoverageRunnable implements Runnable {
    private final CoverageRuler ruler;
    
    RefreshCoverageRunnable(final CoverageRuler ruler) {
        this.ruler = ruler;
    }

    public void run() {
        CoverageRuler.refreshOf(ruler);
        ruler.layoutViewer(true);
        ruler.scheduleRedraw();
    }
}

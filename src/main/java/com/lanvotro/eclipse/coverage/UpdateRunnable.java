/*
 * Lays out the ruler's viewer and schedules a redraw, like RefreshCoverageRunnable but without the
 * coverage refresh.
 */
package com.lanvotro.eclipse.coverage;

class UpdateRunnable implements Runnable {
    private final CoverageRuler ruler;
    
    UpdateRunnable(final CoverageRuler ruler) {
        this.ruler = ruler;
    }

    public void run() {
        ruler.layoutViewer(true);
        ruler.scheduleRedraw();
    }
}

/*
 * Wraps ruler.redraw() as a Runnable so it can be handed to code that accepts Runnables.
 */
package com.lanvotro.eclipse.coverage;

class RedrawRunnable implements Runnable {
    private final CoverageRuler ruler;
    
    RedrawRunnable(final CoverageRuler ruler) {
        this.ruler = ruler;
    }

    public void run() {
        ruler.redraw();
    }
}

/*
 * Recomputes the ruler's character widths and then lays out its viewer, in that order, when run.
 */
package com.lanvotro.eclipse.coverage;

class RefreshTask implements Runnable
  {
  private final CoverageRuler ruler;

  RefreshTask( CoverageRuler ruler )
    {
    this.ruler = ruler;
    }

  public void run()
    {
    ruler.computeCharWidths();
    ruler.layoutViewer(true);
    }
  }

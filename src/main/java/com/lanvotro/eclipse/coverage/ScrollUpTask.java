/*
 * Auto-scrolls the ruler's viewer one line up every 5 ms while a line-selection drag keeps its
 * direction up, extending the selection. It stops once the direction changes or the top is
 * reached.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

class ScrollUpTask implements Runnable
  {
  private final LineSelectionMouseListener owner;
  private final Display display;

  ScrollUpTask( LineSelectionMouseListener owner, Display display )
    {
    this.owner = owner;
    this.display = display;
    }

  public void run()
    {
    if ( LineSelectionMouseListener.scrollDirectionOf(owner) == SWT.UP )
      {
      // Scroll up by one line and continue if still scrolling up.
      int lastTop = LineSelectionMouseListener.topVisibleLineOf(owner);
      if ( lastTop > 0 )
        {
        CoverageRuler.getViewerOf(LineSelectionMouseListener.rulerOf(owner))
          .setTopIndex(lastTop - 1);
        LineSelectionMouseListener.selectLinesOf(owner,lastTop - 1);
        display.timerExec(5, this);
        }
      }
    }
  }

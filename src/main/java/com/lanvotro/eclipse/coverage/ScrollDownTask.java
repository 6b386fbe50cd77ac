/*
 * Auto-scrolls the ruler's viewer one line down every 5 ms while a line-selection drag keeps its
 * direction down, extending the selection as it goes. It reschedules itself and stops once the
 * direction changes.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

class ScrollDownTask implements Runnable
  {
  private final LineSelectionMouseListener owner;
  private final Display display;

  ScrollDownTask( LineSelectionMouseListener owner, Display display )
    {
    this.owner = owner;
    this.display = display;
    }

  public void run()
    {
    if ( LineSelectionMouseListener.scrollDirectionOf(owner) == SWT.DOWN )
      {
      // Scroll down by one line and continue if still scrolling down.
      int lastTop = LineSelectionMouseListener.topVisibleLineOf(owner);
      CoverageRuler.getViewerOf(LineSelectionMouseListener.rulerOf(owner))
        .setTopIndex(lastTop + 1);
      LineSelectionMouseListener.selectLinesOf(owner,lastTop + 1 + LineSelectionMouseListener.topLineOf(owner));
      display.timerExec(5, this);
      }
    }
  }

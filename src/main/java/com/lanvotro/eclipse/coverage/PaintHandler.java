/*
 * Forwards SWT paint events to the coverage ruler's painting, passing along the event's graphics
 * context.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

class PaintHandler implements PaintListener
  {
  private final CoverageRuler ruler;

  PaintHandler( CoverageRuler ruler )
    {
    this.ruler = ruler;
    }

  public void paintControl( PaintEvent event )
    {
    // Painting is skipped while the ruler has no viewer.
    if ( CoverageRuler.getViewerOf(ruler) != null )
      CoverageRuler.paintOf(ruler,event.gc);
    }
  }

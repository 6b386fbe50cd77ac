/*
 * Releases a coverage ruler's resources when the SWT widget it listens to is disposed, by
 * forwarding the event to disposeResources.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

class DisposeHandler implements DisposeListener
  {
  private final CoverageRuler ruler;

  DisposeHandler( CoverageRuler ruler )
    {
    this.ruler = ruler;
    }

  public void widgetDisposed( DisposeEvent event )
    {
    ruler.disposeResources();
    }
  }

package com.lanvotro.eclipse.coverage;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class TreeRefreshListener2 implements Listener {
  private final CoverageSorter model;
  private final TreeViewer viewer;

  TreeRefreshListener2( CoverageSorter model, TreeViewer viewer )
  {
    this.model = model;
    this.viewer = viewer;
  }

  public void handleEvent( Event event )
  {
    if ( model != null && viewer != null )
    {
      model.toggleCoverageSort();
      viewer.refresh(true);
    }
  }
}

/*
 * Handles a column event by switching CoverageSorter's coverage ordering and refreshing the whole
 * tree with labels updated, so the new order shows at once. With a null sorter or viewer the event
 * is ignored.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class CoverageSortListener implements Listener {
  private final CoverageSorter sorter;
  private final TreeViewer viewer;

  CoverageSortListener( CoverageSorter sorter, TreeViewer viewer )
  {
    this.sorter = sorter;
    this.viewer = viewer;
  }

  public void handleEvent( Event event )
  {
    if ( sorter != null && viewer != null )
    {
      sorter.toggleCoverageSort();
      viewer.refresh(true);
    }
  }
}

/*
 * Handles a column event by switching CoverageSorter's name ordering and refreshing the tree with
 * labels updated. With a null sorter or viewer the event is ignored.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class NameSortListener implements Listener {
    private final CoverageSorter sorter;
    private final TreeViewer viewer;

    NameSortListener(CoverageSorter sorter, TreeViewer inViewer) {
    	this.sorter = sorter;
    	viewer = inViewer;
    }

    public void handleEvent(Event event) {
    	if (sorter != null && viewer != null) {
	        sorter.toggleNameSort();
	        viewer.refresh(true);
    	}
    }
}

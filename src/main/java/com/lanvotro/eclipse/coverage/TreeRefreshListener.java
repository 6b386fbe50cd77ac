package com.lanvotro.eclipse.coverage;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class TreeRefreshListener implements Listener {
    private final CoverageSorter updater;
    private final TreeViewer viewer;

    TreeRefreshListener(CoverageSorter sorter, TreeViewer inViewer) {
    	updater = sorter;
    	viewer = inViewer;
    }

    public void handleEvent(Event event) {
    	if (updater != null && viewer != null) {
	        updater.toggleNameSort();
	        viewer.refresh(true);
    	}
    }
}

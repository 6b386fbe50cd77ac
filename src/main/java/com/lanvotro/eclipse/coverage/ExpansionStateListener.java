/*
 * Saves the tree's expanded nodes each time the user expands or collapses one. The nodes are
 * stored in the view's expansion map under the current source element's handle identifier. Nothing
 * is saved while the view has no source element.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

/**
 * A listener for the expand and collapse events and the persistor to
 * save these states
 */
class ExpansionStateListener implements ITreeViewerListener {
	private final CoverageSummaryView view;
	
	ExpansionStateListener(CoverageSummaryView view) {
		super();
		this.view = view;
	}
	
	public void treeCollapsed(TreeExpansionEvent event) {
		saveExpandedElements();
	}

	public void treeExpanded(TreeExpansionEvent event) {
		saveExpandedElements();
	}

	private void saveExpandedElements() {
		if (CoverageSummaryView.getSourceElement(view) != null) {
			Object[] expandedElements = CoverageSummaryView.getViewer(view).getExpandedElements();
			if (expandedElements != null) {
				// Each save replaces the earlier entry for the same handle, so only the latest
				// state is kept.
				CoverageSummaryView.getExpansionMap(view).put(CoverageSummaryView.getSourceElement(view).getHandleIdentifier(), expandedElements);
			}
		}
	}
}

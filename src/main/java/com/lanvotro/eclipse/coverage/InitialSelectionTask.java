/*
 * Hands the workbench window's current selection to the plugin as the view's initial selection
 * when the task runs.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.jface.viewers.ISelection;

class InitialSelectionTask implements Runnable {
    private final CoverageSummaryView view;

    InitialSelectionTask(CoverageSummaryView view) {
        this.view = view;
    }

    public void run() {
        ISelection selection = view.getSite().getWorkbenchWindow().getSelectionService()
                .getSelection();
        AgitatorCoveragePlugin.getDefault().setInitialSelection(view, selection);
    }
}

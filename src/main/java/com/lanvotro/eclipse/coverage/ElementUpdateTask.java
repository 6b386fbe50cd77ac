/*
 * Updates one element's label in the summary viewer, skipping the update when the view is not
 * listening.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.jdt.core.IJavaElement;

class ElementUpdateTask implements Runnable {
    private final IJavaElement element;

    private final CoverageSummaryView view;

    ElementUpdateTask(CoverageSummaryView view, IJavaElement element) {
        this.view = view;
        this.element = element;
    }

    public void run() {
        if (!view.isListening()) {
            return;
        }
        // A null property array asks the viewer to update the element's whole presentation.
        CoverageSummaryView.getViewer(view).update(element, null);
    }
}

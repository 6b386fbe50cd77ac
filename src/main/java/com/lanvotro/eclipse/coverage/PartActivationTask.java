/*
 * Forwards a part activation to the plugin when the task runs, letting the call be scheduled
 * later.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.ui.IWorkbenchPart;

class PartActivationTask implements Runnable {
    private final IWorkbenchPart part;

    private final AgitatorCoveragePlugin plugin;

    PartActivationTask(AgitatorCoveragePlugin plugin, IWorkbenchPart part) {
        this.plugin = plugin;
        this.part = part;
    }

    public void run() {
        plugin.partActivated(part);
    }
}

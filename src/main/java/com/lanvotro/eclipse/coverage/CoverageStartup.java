/*
 * earlyStartup has no work to do, because loading the class is what starts the bundle and its
 * activator.
 */
package com.lanvotro.eclipse.coverage;

import org.eclipse.ui.IStartup;

/**
 * Contributed to org.eclipse.ui.startup so that the plug-in starts with the workbench: loading this class
 * activates the bundle, and the activator then listens to the workbench's windows, parts and selections.
 */
public class CoverageStartup implements IStartup {
    public void earlyStartup() {
    }
}

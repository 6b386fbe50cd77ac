// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available).
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.widgets.Display;

public class DisplayUtils {
    /** Runs the task later on the UI thread. */
    public static void runInUiThread(Runnable task) {
        Display.getDefault().asyncExec(task);
    }
}

// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available).
package com.lanvotro.eclipse.core.util;

public class TaskRunner {
    public static void run(Runnable task) {
        DisplayUtils.runInUiThread(task);
    }
}

/*
 * Updates open coverage rulers after a preference change: refreshAll hands over to CoverageRuler's
 * reload of every ruler, while updateCoverageDisplay queues one UpdateRunnable per registered
 * ruler on the UI thread.
 */
package com.lanvotro.eclipse.coverage;

import java.util.Iterator;

import org.eclipse.swt.widgets.Display;

/**
 * Brings the open coverage rulers up to date after a change of the coverage preferences.
 */
public class CoverageRunner {

    /** After a mode change: every ruler reloads its coverage. */
    public static void refreshAll() {
        CoverageRuler.refreshAll();
    }

    /** After show / hide: every ruler redraws. */
    public static void updateCoverageDisplay() {
        for (Iterator iter = CoverageRuler.getEditors().values().iterator(); iter.hasNext();) {
            Display.getDefault().asyncExec(new UpdateRunnable((CoverageRuler) iter.next()));
        }
    }
}

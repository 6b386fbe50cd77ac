// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available): the workbench help system.
package com.lanvotro.eclipse.core.util;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class HelpSupport {
    public static void setHelp(Control control, String contextId) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(control, contextId);
    }

    public static void displayHelp(String contextId) {
        PlatformUI.getWorkbench().getHelpSystem().displayHelp(contextId);
    }
}

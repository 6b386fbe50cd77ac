// Stand-in for the maker's com.lanvotro.common library (not available).
package com.lanvotro.common.util;

import java.util.logging.Logger;

public class LanvotroGUILogger {
    public static Logger getDiagnosticLog() {
        return Logger.getLogger("com.lanvotro.diagnostic");
    }
}

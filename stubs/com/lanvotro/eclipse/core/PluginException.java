// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available).
package com.lanvotro.eclipse.core;

public class PluginException extends LanvotroException {
    public PluginException(String message) {
        super(message);
    }
}

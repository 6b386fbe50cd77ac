// Stand-in for the maker's com.lanvotro.eclipse.core plug-in (not available).
package com.lanvotro.eclipse.core;

public class LanvotroException extends Exception {
    public LanvotroException(String message) {
        super(message);
    }
}

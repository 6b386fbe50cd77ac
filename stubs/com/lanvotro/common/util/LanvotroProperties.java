// Stand-in for the maker's com.lanvotro.common library (not available).
package com.lanvotro.common.util;

public class LanvotroProperties {
    public static final String USER_HOME = System.getProperty("user.home");
}

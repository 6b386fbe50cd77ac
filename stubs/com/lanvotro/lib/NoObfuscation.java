// Stand-in for the maker's com.lanvotro.lib library (not available): a marker for classes kept by name.
package com.lanvotro.lib;

public interface NoObfuscation {
}

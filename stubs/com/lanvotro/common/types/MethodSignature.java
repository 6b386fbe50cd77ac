// Stand-in for the maker's com.lanvotro.common library (not available).
package com.lanvotro.common.types;

/** A method as the coverage data names it: name(erased simple parameter types), e.g. add(int,String[]). */
public class MethodSignature {
    private final String key;

    public MethodSignature(String name, String[] parameterTypes) {
        this.key = name + "(" + String.join(",", parameterTypes) + ")";
    }

    public String getKey() {
        return key;
    }
}

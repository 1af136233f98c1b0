/*
 * Names the three dependency kinds; toString gives the lowercase word.
 */
package com.melvetia.autobuild.dependency;

public enum DependencyType {

    COMPILE ("compile"),
    CONSUME ("consume"),
    BUILD   ("build"  );

    private String asString;
    private DependencyType(String asString) {
        this.asString = asString;
    }

    /**
     * Returns the first type whose word occurs anywhere in the lowercased, trimmed input, so
     * Consume-Deps gives CONSUME; a null input throws NullPointerException.
     */
    public static DependencyType determineType(String stringContainingType) {
        stringContainingType = stringContainingType.toLowerCase().trim();
        for (DependencyType type : values()) {
            if (stringContainingType.contains(type.toString())) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return asString;
    }

}

package com.elrorio.inet.util;

/**
 * A name and its value, as read from a "name=value" token.
 */
public class NVPair {

    private final String name;
    private final String value;

    /**
     * Both values are stored as given, and either may be null.
     */
    public NVPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

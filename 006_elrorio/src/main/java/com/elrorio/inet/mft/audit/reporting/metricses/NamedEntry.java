package com.elrorio.inet.mft.audit.reporting.metricses;

import java.io.Serializable;

/** One counted key of a top-list metrics (a file, user, host, error) and its count. */
public class NamedEntry implements Serializable {

    private final String name;
    /**
     * Only the count changes; the name is the key and stays fixed.
     */
    private long value;

    public NamedEntry(String name, long value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public long getValue() {
        return value;
    }

    public void increment() {
        value++;
    }
}

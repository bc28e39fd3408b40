package com.elrorio.util.cli;

import com.elrorio.util.ListIterator;

/**
 * A command line option: found by name, at a fixed position or anywhere (position Integer.MAX_VALUE).
 */
public interface Option extends Comparable {

    String getName();

    boolean isRequired();

    /**
     * Integer.MAX_VALUE means the option may appear at any position.
     */
    int getPosition();

    /** Finds the option among the arguments and returns its value, or null when an optional one is missing. */
    String parse(ListIterator arguments);
}

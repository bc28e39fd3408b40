package com.elrorio.util.console.names;

/**
 * An interface that defines a handler of a value holder with list of entries
 *
 */
public interface Handler2 {
    void process(final ValueHolder holder,
                 final Entries entries) throws LeaseException;
}

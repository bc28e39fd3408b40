package com.elrorio.util.console.names;

/**
 * An object that can hold a value and that value may be null
 */
public interface ValueHolder {
    boolean hasValue();

    void clear();
}

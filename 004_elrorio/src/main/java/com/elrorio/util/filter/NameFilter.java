package com.elrorio.util.filter;

/**
 * Accepts or rejects a file name (wildcard, regular expression).
 */
public interface NameFilter {

    /**
     * true accepts the name, false rejects it.
     */
    boolean matches(String filename);
}

package com.elrorio.util;

/**
 * Selects classes, e.g. the classes of a jar file that JarClassLoader loads.
 */
public interface ClassFilter {

    /**
     * True when the class belongs to the selection.
     */
    boolean accept(Class clazz);
}

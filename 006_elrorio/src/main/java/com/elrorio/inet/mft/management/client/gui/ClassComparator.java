package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;

/**
 * Orders the event and handler classes the trigger editors offer by their names.
 */
final class ClassComparator implements Comparator {

    public int compare(Object a, Object b) {
        // Orders by fully qualified name; both arguments must be classes, or the cast throws.
        return ((Class) a).getName().compareTo(((Class) b).getName());
    }
}

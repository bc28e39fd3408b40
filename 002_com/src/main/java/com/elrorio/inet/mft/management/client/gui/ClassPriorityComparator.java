/*
 * Orders elements so that those whose runtime class is assignable to a named class come after all
 * others, while any two other elements compare as equal. The class is resolved through
 * ServiceTab.classForName the first time it is needed and kept in the static field
 * ServiceTab.priorityClass. Every comparator instance and ServiceTab therefore share that single
 * cached value.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.util.Comparator;

class ClassPriorityComparator implements Comparator {

    private static final String typeName = decode(prepare(""));
    private final ServiceTab owner;

    private ClassPriorityComparator(ServiceTab owner) {
        this.owner = owner;
    }

    // Elements of the prioritized type sort after all others; the class is resolved lazily and cached in ServiceTab.
    public int compare(Object o1, Object o2) {
        // A null element throws NullPointerException here at getClass.
        if ((ServiceTab.priorityClass == null
                ? (ServiceTab.priorityClass = ServiceTab.classForName(typeName))
                : ServiceTab.priorityClass).isAssignableFrom(o1.getClass())) {
            return 1;
        }
        // This point is reached only when o1 is not of the prioritized type. If o2 is, -1 keeps o1
        // ahead of it.
        if ((ServiceTab.priorityClass == null
                ? (ServiceTab.priorityClass = ServiceTab.classForName(typeName))
                : ServiceTab.priorityClass).isAssignableFrom(o2.getClass())) {
            return -1;
        }
        // When neither element is of the prioritized type they compare as equal.
        return 0;
    }

    // String constants are stored XOR-masked with a per-class key.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its index modulo 5, for example index 6 gives 6
     * % 5 = 1 and key 67.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

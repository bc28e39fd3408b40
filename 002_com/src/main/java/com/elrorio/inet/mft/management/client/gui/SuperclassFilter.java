/*
 * ClassFilter that accepts a class only when its direct superclass is one specific class. That
 * parent class is named by a string decoded and loaded once at class initialisation. Indirect
 * subclasses, the parent itself and classes with no superclass are all rejected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.ClassFilter;

class SuperclassFilter
implements ClassFilter {
    /**
     * Static fields initialise in textual order, so the cache is still null here and is filled by
     * this line. It has no initialiser of its own, so the value is not reset afterwards.
     */
    private static final Class PARENT_CLASS = SuperclassFilter.parentClassCache == null ? (SuperclassFilter.parentClassCache = SuperclassFilter.loadClass(SuperclassFilter.decodeChars(SuperclassFilter.toXorChars("")))) : SuperclassFilter.parentClassCache;
    static Class parentClassCache;

    public boolean accept(Class candidate) {
        // getSuperclass returns null for Object, interfaces and primitives, and equals(null) is
        // false, so these are rejected; a null candidate throws NullPointerException.
        Class superclass = candidate.getSuperclass();
        return PARENT_CLASS.equals(superclass);
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        // Only a single-character input is changed before decoding.
        if (chars.length == 1) {
            char[] target = chars;
            char c = target[0];
            target[0] = (char)(c ^ 112);
        }
        return chars;
    }

    // Reverses the per-position XOR applied to the stored string.
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        // For example, index 4 gives 4 % 5 = 4 and is XORed with 112.
        for (int index = 0; length > index; ++index) {
            int character;
            char[] target = chars;
            char c = chars[index];
            int position = index;
            switch (index % 5) {
                case 0: {
                    character = 18;
                    break;
                }
                case 1: {
                    character = 4;
                    break;
                }
                case 2: {
                    character = 64;
                    break;
                }
                case 3: {
                    character = 85;
                    break;
                }
                default: {
                    character = 112;
                }
            }
            target[position] = (char)(c ^ character);
        }
        return new String(chars).intern();
    }
}

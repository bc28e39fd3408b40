/*
 * Accepts a class only when its direct superclass is exactly a class loaded by decoded name while
 * this class initializes. Deeper descendants and the loaded class itself are rejected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.ClassFilter;

class SuperclassFilter implements ClassFilter {
    /**
     * This field is initialized while cachedClass still holds its default null, so loadClass runs
     * here during class initialization; a missing class makes initialization fail with
     * NoClassDefFoundError.
     */
    private static final Class expectedSuperclass = SuperclassFilter.cachedClass == null
            ? (SuperclassFilter.cachedClass = loadClass(decodeString(toDecodeChars(""))))
            : SuperclassFilter.cachedClass;
    static Class cachedClass;

    public boolean accept(Class clazz) {
        // Interfaces, primitives and Object have no superclass and yield null, which never equals
        // the expected class.
        Class superclass = clazz.getSuperclass();
        return expectedSuperclass.equals(superclass);
    }

    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toDecodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 76;
        }

        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars) {
        int position = 0;
        for (int length = chars.length; position < length; position++) {
            chars[position] ^= (position % 5 == 0 ? 114 : position % 5 == 1 ? 65 : position % 5 == 2 ? 62 : position % 5 == 3 ? 45 : 76);
        }

        return new String(chars).intern();
    }
}

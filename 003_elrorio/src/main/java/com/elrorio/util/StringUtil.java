package com.elrorio.util;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * @return <code>true</code> if the string is neither <code>null</code> nor empty
     */
    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}

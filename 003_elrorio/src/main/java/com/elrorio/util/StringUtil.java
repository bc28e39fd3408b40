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

    /**
     * @return the text without the prefix and the suffix when it starts with the one and ends with the other
     */
    public static String strip(String text, String prefix, String suffix) {
        // The length check keeps prefix and suffix from overlapping. A lone quote with quote as
        // both prefix and suffix comes back unchanged, where substring(1, 0) would throw.
        if (text.length() >= prefix.length() + suffix.length() && text.startsWith(prefix) && text.endsWith(suffix)) {
            return text.substring(prefix.length(), text.length() - suffix.length());
        }
        return text;
    }
}

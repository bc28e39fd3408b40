package com.elrorio.util;

/**
 * Text helpers.
 */
public final class TextUtils {

    private TextUtils() {
    }

    /**
     * @return <code>true</code> if the text holds a character other than white space
     */
    public static boolean hasText(String text) {
        // trim drops every character up to U+0020, so control characters count as space.
        return text != null && text.trim().length() > 0;
    }
}

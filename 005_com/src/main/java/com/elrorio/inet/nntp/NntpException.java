/*
 * Checked exception for NNTP failures that also holds a static string array, which NntpArticleBody
 * reads to cut reading and posting short.
 */
package com.elrorio.inet.nntp;

public class NntpException extends Exception {
    private static String[] cachedStrings;
    public static boolean flowFlag;

    static {
        if (NntpException.getCachedStrings() != null)
            NntpException.setCachedStrings(new String[2]);
    }

    public NntpException(String message) {
        super(message);
    }

    public NntpException(final String message, final Throwable e) {
        super(message, e);
    }

    /**
     * Uses the cause's message when present and its toString otherwise, so the message is never
     * null.
     */
    public NntpException(final Throwable throwable) {
        super(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString(), throwable);
    }

    public static void setCachedStrings(String[] cachedStrings) {
        NntpException.cachedStrings = cachedStrings;
    }

    public static String[] getCachedStrings() {
        return cachedStrings;
    }

}

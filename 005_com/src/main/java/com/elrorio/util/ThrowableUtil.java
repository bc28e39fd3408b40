package com.elrorio.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Utility class to deal with exceptions.
 */
public class ThrowableUtil {

    /**
     * Convert exception to stack trace string representation
     *
     * @param              t exception to convert
     * @return stack trace string representation
     */
    public static String toStackTraceString(Throwable t) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);

        t.printStackTrace(printWriter);

        return stringWriter.toString();
    }

    /**
     * Convert {@link Throwable Throwable} to {@link IOException IOException}
     *
     * @param              t exception to convert
     * @return {@link IOException IOException} based on t
     */
    public static IOException toIOException(Throwable t) {
        return (t instanceof IOException) ? (IOException) t : new IOException(t);
    }

    /**
     * Extract error description from {@link Throwable Throwable}.
     * <p>Usually {@code ex.getMessage()} would be the best type of content here, however there are some exceptions such as
     * {@link NullPointerException NullPointerException} that do not have any message in them,
     * so in such cases {@link Throwable#toString t.toString} is used.</p>
     *
     * @param t error that occurred
     * @return an error message that is provided by {@code t}
     */
    public static String describe(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.toString();
    }

    private ThrowableUtil() { /* nothing */ }
}

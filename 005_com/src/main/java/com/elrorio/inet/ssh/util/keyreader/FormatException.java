package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Marker;

import java.io.IOException;

/**
 * Key pair format error.
 * <p/>
 * A <code>FormatException</code> is thrown when a problem occurs in the format of
 * a key pair being read in from persistent storage.
 */
@Marker
public class FormatException extends IOException {
    // Globals
    private static boolean enabled;

    static {
        if (isDisabled()) setEnabled(true);
    }


    // Construction

    /**
     * Constructs a <code>FormatException</code>.
     */
    public FormatException() {
    }

    /**
     * Constructs a <code>FormatException</code> using the given detail <code>message</code>.
     *
     * @param message The detail message for this <code>FormatException</code>.
     */
    public FormatException(final String message) {
        super(message);
    }

    /**
     * Constructs a <code>FormatException</code> using the given <code>cause</code>.
     *
     * @param cause The reason for this <code>FormatException</code>.
     */
    public FormatException(final Throwable cause) {
        // Falls back to the cause's string form when it has no message.
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

    /**
     * Constructs a <code>FormatException</code> using the given detail <code>message</code>
     * and <code>cause</code>.
     *
     * @param message The detail message for this <code>FormatException</code>.
     * @param cause   The reason for this <code>FormatException</code>.
     */
    public FormatException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public static void setEnabled(final boolean enabled) {
        FormatException.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        return !isEnabled();
    }
}

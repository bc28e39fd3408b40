package com.elrorio.inet.whois;

/**
 * <code>WhoisException</code> is an exception class that is thrown when problems
 * are encountered when querying for a domain/IP address's whois information.
 */
public class WhoisException extends Exception {
    private static String[] strings;
    static {
        if (getStrings() == null)
            setStrings(new String[1]);
    }

    /**
     * Construct a new <code>WhoisException</code> with a detailed
     * message.
     * 
     * @param message The detailed message of the exception.
     */
    public WhoisException(String message) {
        super(message);
    }

    /**
     * Construct a new <code>WhoisException</code> with a detailed
     * message and a <code>Throwable</code> that caused the exception.
     * 
     * @param  message The detailed message of the exception.
     * @param  cause The <code>Throwable</code> that caused this
     *         exception to be thrown.
     */
    public WhoisException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Construct a new <code>WhoisException</code> with a <code>Throwable</code>
     * that caused the exception.
     * 
     * @param  cause The <code>Throwable</code> that caused this
     *         exception to be thrown.
     */
    public WhoisException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

    /**
     * Sets the shared string table.
     *
     * @param in New value for strings
     */
    public static void setStrings(String[] in) {
        strings = in;
    }

    /**
     * Returns the shared string table.
     *
     * @return strings
     */
    public static String[] getStrings() {
        return strings;
    }
}

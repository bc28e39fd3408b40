package com.elrorio.inet.imap;

/**
 * An <code>ImapException</code> signals an error in an IMAP operation.
 * Additional details about the error are provided in the exception message.
 *
 *
 * @see Imap
 */
public class ImapException extends Exception {

    private static String[] stringTable;

    /**
     * Creates a new <code>ImapException</code> with the specified detail
     * message.
     *
     * @param msg the detail message of the exception.
     */
    public ImapException(String msg) {
        super(msg);
    }

    /**
     * Creates a new <code>ImapException</code> with the specified detail message and cause.
     *
     * @param msg the detail message of the exception.
     * @param t the cause of the exception
     */
    public ImapException(String msg, Throwable t){
        super(msg, t);    
    }

    /**
     * Constructs a new <code>ImapException</code> with the exception cause
     * specified. The detailed message is <code>cause.getMessage()</code>
     * if that is not null, otherwise <code>cause.toString()</code>.
     *
     * @param cause the cause of this exception.
     */
    public ImapException(Throwable cause){
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }


    public static void setStringTable(String[] stringTable) {
        ImapException.stringTable = stringTable;
    }

    public static String[] getStringTable() {
        return stringTable;
    }

    static {
        if(getStringTable() != null) {
            setStringTable(new String[3]);
        }
    }

}

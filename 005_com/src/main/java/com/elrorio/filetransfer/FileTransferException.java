/*
 * Checked exception for file-transfer failures, where wrap turns any other Throwable into one that
 * keeps it as the cause and reuses its text as the message, depending on the debugMode flag in
 * FileTransferEvent.
 */
package com.elrorio.filetransfer;

public class FileTransferException extends Exception {

    // Static final -------------------------------------------------------------------------------------------------------

    private static final long serialVersionUID = -3067153238481652621L;

    // Public static methods ----------------------------------------------------------------------------------------------

    public static FileTransferException wrap(Throwable throwable) {
        if (!FileTransferEvent.debugMode && !(throwable instanceof FileTransferException)) {
            return new FileTransferException(throwable);
        }
        // An existing FileTransferException passes through unchanged, so repeated wrapping never
        // nests one inside another.
        return (FileTransferException) throwable;
    }

    // Constructors -------------------------------------------------------------------------------------------------------

    public FileTransferException() {
    }

    public FileTransferException(final String message) {
        super(message);
    }

    public FileTransferException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public FileTransferException(final Throwable cause) {
        // cause must be non-null, and when it has no message the text falls back to toString(),
        // e.g. new java.io.IOException() gives the message "java.io.IOException".
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

}

/*
 * Subtype of FileTransferException that callers can catch apart from other transfer failures; its
 * constructors pass the message and cause to the parent.
 */
package com.elrorio.filetransfer;

/**
 * Exceptional flow monitoring additional details
 * about file transfer error.
 */
public class FileTransferDeniedException extends FileTransferException {

    /**
     * A fixed serial version keeps serialized instances readable after the class is recompiled.
     */
    private static final long serialVersionUID = -8957253218348848090L;


    public FileTransferDeniedException() {
    }

    public FileTransferDeniedException(String s) {
        super(s);
    }

    public FileTransferDeniedException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.elrorio.zip;

import com.elrorio.util.ExceptionWrapper;

//---------------------------------------------------------------------------

/**
 * This class defines an exception that is thrown if any of the
 * <code>compress</code> or <code>decompress</code> methods of an
 * <code>Archive</code> object are unable to complete their function.
 */
public class ArchiveException extends Exception implements ExceptionWrapper {

    protected Exception exception;

    public static boolean tracing;

    public ArchiveException(String msg) {
        super(msg);
    }

    public ArchiveException(String msg, Exception ex) {
        this(msg);
        exception = ex;
    }

    public Exception getException() {
        return exception;
    }

}

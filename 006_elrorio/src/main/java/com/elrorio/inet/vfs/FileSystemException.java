/*
 * A checked exception for file system failures; its four constructors mirror those of Exception,
 * taking a message, a cause, both or neither.
 */
package com.elrorio.inet.vfs;

/**
 * An exception occurred in a file system.
 */
public class FileSystemException extends Exception {

    public FileSystemException() {
        super();
    }

    public FileSystemException(String message) {
        super(message);
    }

    public FileSystemException(Throwable cause) {
        super(cause);
    }

    public FileSystemException(String message, Throwable cause) {
        super(message, cause);
    }
}

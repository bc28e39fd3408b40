package com.elrorio.inet.pop;

/**
 * Exception thrown by Pop and related classes when a POP operation fails.
 */
public class PopException extends Exception {
    public static boolean enabled;

    public PopException(String s) {
        super(s);
    }

    public PopException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public PopException(Throwable throwable) {
        super(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString(), throwable);
    }
}

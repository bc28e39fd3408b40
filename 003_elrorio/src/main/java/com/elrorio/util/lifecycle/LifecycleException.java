package com.elrorio.util.lifecycle;

/**
 * Checked exception from AbstractLifecycle when start is refused or execute fails; each
 * constructor hands its arguments to Exception.
 */
public class LifecycleException extends Exception {

    public LifecycleException() {
    }

    public LifecycleException(String message) {
        super(message);
    }

    public LifecycleException(String message, Throwable cause) {
        super(message, cause);
    }

    public LifecycleException(Throwable cause) {
        super(cause);
    }

}

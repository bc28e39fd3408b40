/*
 * Carries, as its cause, whatever a long task's work raised, so execute can rethrow it on the
 * calling thread.
 */
package com.elrorio.util.gui.tools.longtask;

public class ExecutionException extends Exception {
    public ExecutionException(Throwable cause) {
        super(cause);
    }
}

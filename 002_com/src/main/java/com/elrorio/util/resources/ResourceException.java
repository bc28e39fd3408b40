package com.elrorio.util.resources;

/**
 * A resource could not be had from a ResourcePool.
 */
public class ResourceException extends Exception {

    /**
     * Keeps the cause, so the underlying failure stays in the stack trace.
     */
    public ResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}

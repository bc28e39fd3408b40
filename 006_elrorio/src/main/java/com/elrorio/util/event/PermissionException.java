/*
 * Denied permission request; as a HandleException it is caught there too, and its event stays
 * null.
 */
package com.elrorio.util.event;

/**
 * Thrown when a permission request was denied.
 */
public class PermissionException extends HandleException {

    public PermissionException() {
        super();
    }

    public PermissionException(String message) {
        super(message);
    }

    public PermissionException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/** Signals a denied write (an exceeded quota). */
public class WriteAccessException extends PermissionException {
}

package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Signals a denied directory access.
 */
public class DirectoryAccessException extends PermissionException {
}

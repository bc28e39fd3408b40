package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Signals a denied access to a path.
 */
public class PathAccessException extends PermissionException {
}

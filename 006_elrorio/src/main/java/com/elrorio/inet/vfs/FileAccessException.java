package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Signals a denied file access.
 */
public class FileAccessException extends PermissionException {
}

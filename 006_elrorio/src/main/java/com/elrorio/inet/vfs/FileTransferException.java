package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Signals a denied file transfer.
 */
public class FileTransferException extends PermissionException {
}

package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a connection by the IP access rules (IPAccessController); the FTP server answers it with 421.
 */
public class ConnectionDeniedException extends PermissionException {
}

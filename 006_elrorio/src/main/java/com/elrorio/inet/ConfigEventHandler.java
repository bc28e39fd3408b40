package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

/**
 * Denial of a connection because the licence's connection limit is reached (LicenseEnforcer); the FTP
 * server answers it with 421.
 */
public class ConfigEventHandler extends PermissionException {
}

package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * A permission violation.
 */
public class DownloadAudit extends PermissionException {
}

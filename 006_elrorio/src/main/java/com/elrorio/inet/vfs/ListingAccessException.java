package com.elrorio.inet.vfs;

import com.elrorio.util.event.PermissionException;

/**
 * Signals a denied upload into a path whose access permissions do not allow file uploading.
 */
public class ListingAccessException extends PermissionException {
}

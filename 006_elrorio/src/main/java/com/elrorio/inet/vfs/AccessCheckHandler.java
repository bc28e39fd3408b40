/*
 * Single callback taking an UploadPermissionCheck; it returns nothing.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/** Handles UploadPermissionCheck. */
public interface AccessCheckHandler extends EventHandler {

    void handle(UploadPermissionCheck request);
}

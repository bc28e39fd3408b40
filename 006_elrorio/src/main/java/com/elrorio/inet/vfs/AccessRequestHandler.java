/*
 * Single callback denyFileAccess taking a ReadEvent; it returns nothing.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/** Handles ReadEvent. */
public interface AccessRequestHandler extends EventHandler {

    void denyFileAccess(ReadEvent request);
}

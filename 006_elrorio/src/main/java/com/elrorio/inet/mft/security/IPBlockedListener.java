/*
 * Callback contract for handlers receiving an IPBlockedEvent through onIPBlocked.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPBlockedListener extends EventHandler {

    void onIPBlocked(IPBlockedEvent evt);
}

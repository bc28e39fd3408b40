/*
 * Callback contract for handlers receiving an IPAccessRulesUpdatedEvent through
 * onIPAccessRulesUpdated.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPAccessRulesListener extends EventHandler {

    void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent evt);
}

/*
 * Callback contract for handlers receiving an AddIPAccessRuleOperation through onSecurityEvent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface SecurityEventListener extends EventHandler {

    void onSecurityEvent(AddIPAccessRuleOperation event);
}

/*
 * Callback that DomainHaltedEvent delivers to its handlers through onDomainStopped.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface DomainHaltedListener extends EventHandler {

    void onDomainStopped(DomainHaltedEvent event);
}

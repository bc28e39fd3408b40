/*
 * Callback that DomainStoppingEvent delivers to its handlers through onDomainStopping.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface DomainStoppingListener extends EventHandler {

    void onDomainStopping(DomainStoppingEvent event);
}

/*
 * AccountUpdatedEvent.accept casts handlers to this type before calling onAccountUpdated.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/** Told of AccountUpdatedEvent. */
public interface AccountUpdatedListener extends EventHandler {

    void onAccountUpdated(AccountUpdatedEvent event);
}

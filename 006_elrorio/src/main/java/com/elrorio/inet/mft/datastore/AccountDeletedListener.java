/*
 * AccountDeletedEvent.accept casts handlers to this type before calling onAccountDeleted.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/** Told of AccountDeletedEvent. */
public interface AccountDeletedListener extends EventHandler {

    void onAccountDeleted(AccountDeletedEvent event);
}

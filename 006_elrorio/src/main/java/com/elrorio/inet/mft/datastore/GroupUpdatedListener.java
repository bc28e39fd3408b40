/*
 * GroupUpdatedEvent.accept casts handlers to this type before calling onGroupUpdated.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/** Told of GroupUpdatedEvent. */
public interface GroupUpdatedListener extends EventHandler {

    void onGroupUpdated(GroupUpdatedEvent event);
}

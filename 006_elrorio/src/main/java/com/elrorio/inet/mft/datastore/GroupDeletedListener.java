/*
 * GroupDeletedEvent.accept casts handlers to this type before calling onGroupDeleted.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/** Told of GroupDeletedEvent. */
public interface GroupDeletedListener extends EventHandler {

    void onGroupDeleted(GroupDeletedEvent event);
}

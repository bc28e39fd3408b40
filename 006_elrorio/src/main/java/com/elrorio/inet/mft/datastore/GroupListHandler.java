package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): AccountGetRequest.
 */
public interface GroupListHandler extends EventHandler {

    void lookupAccount(AccountGetRequest event);
}

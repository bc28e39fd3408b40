package com.elrorio.inet.mft.datastore;

import com.elrorio.util.event.EventHandler;

/**
 * Handles the events that call it from their accept(): AccountCountRequest.
 */
public interface AccountCountHandler extends EventHandler {

    void getAccountCount(AccountCountRequest event);
}

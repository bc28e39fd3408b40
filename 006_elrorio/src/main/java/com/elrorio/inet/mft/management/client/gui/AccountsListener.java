package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

/**
 * Handles an AccountsEvent (the accounts of a group are asked for).
 */
public interface AccountsListener extends EventHandler {

    /**
     * Called when the accounts of a group are asked for.
     */
    void accountsRequested(AccountsEvent event);
}

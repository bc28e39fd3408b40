/*
 * Callback contract for handlers told of account store changes, receiving an AccessRulesReader.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface AccountStoreListener extends EventHandler {

    void onAccountStoreChanged(AccessRulesReader evt);
}

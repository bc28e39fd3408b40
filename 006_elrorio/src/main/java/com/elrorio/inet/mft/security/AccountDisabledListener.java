/*
 * Callback contract for handlers receiving an AccountDisabledEvent through onAccountDisabled.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface AccountDisabledListener extends EventHandler {

    void onAccountDisabled(AccountDisabledEvent evt);
}

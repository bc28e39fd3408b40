package com.elrorio.inet.mft.transport.web.accounts.password;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for {@link ResetPasswordRequest} events.
 */
interface ResetPasswordRequest$Handler extends EventHandler {

    void handle(ResetPasswordRequest e);
}

/*
 * Event handler type whose one method, handle, takes a FileTransferQuotaExceededEvent.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/** Receives FileTransferQuotaExceededEvent. */
public interface QuotaExceededListener extends EventHandler {

    void handle(FileTransferQuotaExceededEvent event);
}

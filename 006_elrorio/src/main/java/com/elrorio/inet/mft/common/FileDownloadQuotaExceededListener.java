/*
 * Receiver of FileDownloadQuotaExceededEvent. The event's accept invokes
 * onFileDownloadQuotaExceeded on each listener it reaches.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/** Receives FileDownloadQuotaExceededEvent. */
public interface FileDownloadQuotaExceededListener extends EventHandler {

    void onFileDownloadQuotaExceeded(FileDownloadQuotaExceededEvent event);
}

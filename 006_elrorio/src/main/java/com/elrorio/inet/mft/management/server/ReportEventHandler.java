/*
 * Callback contract for handlers receiving LicenseInfoLoader events through onUpdate.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ReportEventHandler extends EventHandler {
	public void onUpdate(LicenseInfoLoader event);
}

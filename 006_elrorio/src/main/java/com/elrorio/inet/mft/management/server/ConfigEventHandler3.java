/*
 * Callback contract for handlers notified of a ServiceDescriptorEvent through onNotification.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConfigEventHandler3 extends EventHandler
{
	
	public void onNotification(ServiceDescriptorEvent event);
}

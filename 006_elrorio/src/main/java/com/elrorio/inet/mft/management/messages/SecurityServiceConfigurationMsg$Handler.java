package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SecurityServiceConfigurationMsg$Handler extends EventHandler {

	public void handle(SecurityServiceConfigurationMsg response);
}

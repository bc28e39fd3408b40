package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetAccessRulesMsg$Handler extends EventHandler {

	public void handle(SetAccessRulesMsg response);
}

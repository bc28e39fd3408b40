package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetAuthenticationServiceMsg$Handler extends EventHandler {

	public void handle(SetAuthenticationServiceMsg response);
}

package com.elrorio.util.application;

import com.elrorio.util.event.EventHandler;

public interface ApplicationStartedEvent$Handler extends EventHandler {

		void handle(ApplicationStartedEvent event);
	}

package com.elrorio.util.application;

import com.elrorio.util.event.EventHandler;

public interface ApplicationDestroyedEvent$Handler extends EventHandler {

		void handle(ApplicationDestroyedEvent event);
	}

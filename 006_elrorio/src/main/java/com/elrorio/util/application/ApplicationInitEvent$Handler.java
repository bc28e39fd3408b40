package com.elrorio.util.application;

import com.elrorio.util.event.EventHandler;

public interface ApplicationInitEvent$Handler extends EventHandler {

		void handle(ApplicationInitEvent event);
	}

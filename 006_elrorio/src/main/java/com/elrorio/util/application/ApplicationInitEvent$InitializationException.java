package com.elrorio.util.application;

public class ApplicationInitEvent$InitializationException extends Exception {

		public ApplicationInitEvent$InitializationException(Throwable e) {
			super(e);
		}
	}

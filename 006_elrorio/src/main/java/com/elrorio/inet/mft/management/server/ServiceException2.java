package com.elrorio.inet.mft.management.server;

class ServiceException2 extends Exception {
	private ServiceException2() {
	}
	
	ServiceException2(final AccessMarker marker) {
		this();
	}
}

/*
 * Checked exception without a message; code outside this class can create it only by passing an
 * AccessMarker, which the constructor does not use.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.ssl.AccessMarker;

class ServiceException2 extends Exception {
	private ServiceException2() {
	}
	
	ServiceException2(final AccessMarker marker) {
		this();
	}
}

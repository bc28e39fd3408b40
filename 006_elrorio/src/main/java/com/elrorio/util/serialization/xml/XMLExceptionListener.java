/*
 * Keeps the most recent exception that an encoder or decoder reports, so it can be checked after
 * the work is done. Each new report replaces the one before it.
 */
package com.elrorio.util.serialization.xml;

import java.beans.ExceptionListener;

public class XMLExceptionListener implements ExceptionListener {

	private Throwable error;

	public Throwable getError() {
		return error;
	}

	public void exceptionThrown(Exception e) {
		error = e;
	}
}

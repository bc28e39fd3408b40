/*
 * Base for codecs that each handle one terminal mode type, known by a numeric code and a class,
 * writing a mode to a stream and reading it back.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

abstract public class TerminalModeAssembler {

	protected static final int DATA_LENGTH = 5;

	private static String mo = "".intern();

	public abstract int getModeCode();

	public abstract Class getModeClass();

	public abstract void storeMode(TerminalMode mode, OutputStream out) throws IOException;

	public abstract TerminalMode restoreMode(InputStream in) throws IOException;

	/**
	 * Subclasses call this before encoding, so that a mode whose runtime class is not
	 * getModeClass() is rejected.
	 */
	protected void assertIsSupported(TerminalMode mode) {
		ArgChecks.checkType(mode.getClass(), this.getModeClass(), mo);
	}

}

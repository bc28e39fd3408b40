package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.ArgChecks;

/**
 * SftpEvent is the base for all of the Sftp event classes.
 */
public abstract class SftpEvent {

	protected final Sftp source;

	public static boolean enabled;

	protected SftpEvent(Sftp source) {
		ArgChecks.checkNotNull(source);
		this.source = source;
	}

	/**
	 * Gets the <code>Sftp</code> object that fired the event.
	 * @return The <code>Sftp</code> object that fired the event.
	 */

	public Sftp getSource() {
		return source;
	}

	/**
	 * Passes the control to the supplied <code>SftpListener</code>.
	 * @param listener The <code>SftpListener</code> to pass the control to
	 */
	public abstract void accept(SftpListener listener);
}

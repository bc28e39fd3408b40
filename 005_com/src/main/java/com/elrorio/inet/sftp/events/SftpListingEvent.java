package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.ArgChecks;

import java.util.Enumeration;

/**
 * SftpListingEvent signals that a file listing has been fetched. The <code>getFiles</code>
 * method can be used to obtain the actual data.
 */
public class SftpListingEvent extends SftpEvent {

	private final Enumeration files;

	/**
	 * Constructs a new <code>SftpListingEvent</code> instance with the specified attributes.
	 * @param sftp The <code>Sftp</code> object that fired the event
	 * @param files The file list data
	 */
	public SftpListingEvent(Sftp sftp, Enumeration files) {
		super(sftp);
		ArgChecks.checkNotNull(files);
		this.files = files;
	}

	/**
	 * Gets file list data
	 * @return File list data
	 */

	public Enumeration getFiles() {
		return files;
	}

	@Override
	/**
	 * Calls the <code>dirListing</code> method in the supplied <code>SftpListener</code>.
	 * @param listener The <code>SftpListener</code> object
	 */
	public void accept(SftpListener listener) {
		listener.dirListing(this);
	}
}

package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.ArgChecks;

/**
 * SftpTransferCompleteEvent signals that the file upload or download has been
 * completed.
 */
public abstract class SftpTransferCompleteEvent extends SftpEvent {

	private final String filename;
	private final String path;
	private final String localPath;
	private final long filesize;
	private final long time;

	/**
	 * Constructs a new <code>SftpTransferCompleteEvent</code> object with the specified attributes.
	 * @param sftp The <code>Sftp</code> object that fired the event
	 * @param filename The file's name
	 * @param path The file's path
	 * @param localPath The local path
	 * @param filesize The file size
	 * @param time Operation time
	 */
	protected SftpTransferCompleteEvent(Sftp sftp, String filename, String path, String localPath, long filesize,
										long time) {
		super(sftp);
		ArgChecks.checkNotNull((Object) filename);
		this.filename = filename;
		this.path = path;
		this.localPath = localPath;
		this.filesize = filesize;
		this.time = time;
		if (Message.enabled) {
			enabled = !enabled;
		}
	}

	/**
	 * Gets the file's name
	 * @return The file's name
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Gets the file's path
	 * @return The file's path
	 */
	public String getPath() {
		return path;
	}

	public String getLocalPath() {
		return localPath;
	}

	/**
	 * Gets the file size
	 * @return The file size
	 */
	public long getFilesize() {
		return filesize;
	}

	/**
	 * Gets the operation time
	 * @return The operation time
	 */
	public long getTime() {
		return time;
	}
}

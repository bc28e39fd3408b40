package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.ArgChecks;

/**
 * SftpProgressEvent is fired as upload and download progress is updated.
 */
public class SftpProgressEvent extends SftpEvent {

	/** Event is fired during an upload operation */
	public static final int UPLOAD = 0;
	/** Event is fired during a download operation */
	public static final int DOWNLOAD = 1;

	private final String filename;
	private final String path;
	private final String localFilePath;

	private final int mode;
	private final long totalBytes;
	private final long bytes;

	/**
	 * Constructs a new <code>SftpProgressEvent</code> instance with the specified attributes.
	 * @param sftp The <code>Sftp</code> object that fired the event
	 * @param filename File's name
	 * @param path File's path
	 * @param localFilePath Local file path
	 * @param mode Transfer mode
	 * @param totalBytes Total number of bytes to be transferred
	 * @param bytes Total number of bytes already transferred
	 */
	public SftpProgressEvent(Sftp sftp, String filename, String path, String localFilePath, int mode, long totalBytes, long bytes) {
		super(sftp);
		ArgChecks.checkNotNull((Object) filename);
		this.filename = filename;
		this.path = path;
		this.localFilePath = localFilePath;
		this.mode = mode;
		this.totalBytes = totalBytes;
		this.bytes = bytes;
		if (enabled) {
			Message.enabled = !Message.enabled;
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

	public String getLocalFilePath() {
		return localFilePath;
	}
	/**
	 * Gets the transfer mode
	 * @return The transfer mode
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Gets the total number of bytes already transferred
	 * @return The total number of bytes already transferred
	 */
	public long getBytes() {
		return bytes;
	}

	/**
	 * Gets the total number of bytes to be transferred
	 * @return The total number of bytes to be transferred
	 */
	public long getTotalBytes() {
		return totalBytes;
	}

	/**
	 * Calls the <code>progress</code> method in the supplied <code>SftpListener</code>.
	 * @param listener The <code>SftpListener</code> object
	 */
	@Override
	public void accept(SftpListener listener) {
		listener.progress(this);
	}
}

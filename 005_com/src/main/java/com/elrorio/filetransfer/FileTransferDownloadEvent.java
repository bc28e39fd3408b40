package com.elrorio.filetransfer;

/**
 * Delivered to observers upon successful file download/upload from/to the
 * server.
 * 
 */
public class FileTransferDownloadEvent extends FileTransferEvent {

	private final String filename;
	private final String path;
	private final String localPath;
	private final long size;
	private final long time;
	private final boolean interrupted;

	// encoded text pieces used by toString()
	private static final String[] TEXT = { decode(""), decode(""), decode(""), decode(""), decode(""),
			decode("") };

	/**
	 * Creates download/upload event instance.
	 * 
	 * @param transfer
	 *            the source of the event.
	 * @param filename
	 *            target file name.
	 * @param path
	 *            full local path of the target file.
	 * @param localPath
	 *            local path, where the event originated from
	 * @param size
	 *            size in bytes of the downloaded file.
	 * @param time
	 *            time stamp of the event.
	 * @param interrupted
	 *            flag, indicating that download was interrupted
	 */
	public FileTransferDownloadEvent(FileTransfer transfer, String filename, String path, String localPath,
			long size, long time, boolean interrupted) {
		super(transfer);

		this.filename = filename;
		this.path = path;
		this.localPath = localPath;
		this.size = size;
		this.time = time;
		this.interrupted = interrupted;
	}

	/**
	 * Creates download/upload event instance.
	 * 
	 * @param transfer
	 *            the source of the event.
	 * @param filename
	 *            target file name.
	 * @param path
	 *            full local path of the target file.
	 * @param localPath
	 *            local path, where the event originated from
	 * @param size
	 *            size in bytes of the downloaded file.
	 * @param time
	 *            time stamp of the event.
	 */
	public FileTransferDownloadEvent(FileTransfer transfer, String filename, String path, String localPath,
			long size, long time) {
		this(transfer, filename, path, localPath, size, time, false);
	}

	/**
	 * Returns the name of the downloaded/uploaded file.
	 * 
	 * @return the name of the downloaded/uploaded file.
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Path to the downloaded/uploaded file.
	 * 
	 * @return full local path of the downloaded/uploaded file.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Returns the local path
	 * 
	 * @return the local path
	 */
	public String getLocalPath() {
		return localPath;
	}

	/**
	 * Returns the size in bytes of the downloaded file.
	 * 
	 * @return the size in bytes of the downloaded file.
	 */
	public long getSize() {
		return size;
	}

	/**
	 * Returns a time stamp of the event.
	 * 
	 * @return time stamp of the event.
	 */
	public long getTime() {
		return time;
	}

	/**
	 * Returns whether download was interrupted.
	 * 
	 * @return whether download was interrupted.
	 */
	public boolean isInterrupted() {
		return interrupted;
	}

	// FileTransferEvent overrides ----------------------------------------

	@Override
	public void accept(FileTransferListener listener) {
		listener.download(this);
	}

	// Object overrides ---------------------------------------------------

	@Override
	public String toString() {
		return TEXT[5] + filename + '\'' + TEXT[2] + path + '\''
				+ TEXT[4] + localPath + '\'' + TEXT[1] + size + TEXT[3] + time + TEXT[0]
				+ interrupted + '}';
	}

	// --------------------------------------------------------------------

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 39;
					break;
				case 1:
					key = 28;
					break;
				case 2:
					key = 38;
					break;
				case 3:
					key = 98;
					break;
				default:
					key = 36;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}

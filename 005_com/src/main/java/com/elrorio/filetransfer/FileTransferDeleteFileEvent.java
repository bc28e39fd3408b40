package com.elrorio.filetransfer;

/**
 * Delivered to observers upon successful file deletion.
 * 
 */

public class FileTransferDeleteFileEvent extends FileTransferEvent {
	
	private final String file;
	private final String path;
	
	// encoded text pieces used by toString()
	private static final String[] TEXT = { decode(""), decode("") };
	
	/**
	 * Creates delete file event instance.
	 * 
	 * @param transfer
	 *            file transfer instance that triggers the event.
	 * @param file
	 *            full name of the deleted file.
	 * @param path
	 *            full name of the target path on the server.
	 */
	public FileTransferDeleteFileEvent(
		FileTransfer transfer,
		String file,
		String path) {
		super(transfer);
		this.file = file;
		this.path = path;
	}
	
	/**
	 * Returns full name of the deleted file.
	 * 
	 * @return full name of the deleted file.
	 */
	public String getFile() {
		return file;
	}
	
	/**
	 * Returns full name of the target path on the server.
	 * 
	 * @return full name of the target path on the server.
	 */
	public String getPath() {
		return path;
	}
	
	// FileTransferEvent overrides ----------------------------------------
	
	@Override
	public void accept(FileTransferListener listener) {
		listener.deleteFile(this);
	}
	
	// Object overrides ---------------------------------------------------
	
	@Override
	public String toString() {
		return TEXT[1] + file + '\''
			+ TEXT[0] + path + '\'' + '}';
	}
	
	// --------------------------------------------------------------------
	
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 21;
					break;
				case 1:
					key = 93;
					break;
				case 2:
					key = 80;
					break;
				case 3:
					key = 123;
					break;
				default:
					key = 117;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}

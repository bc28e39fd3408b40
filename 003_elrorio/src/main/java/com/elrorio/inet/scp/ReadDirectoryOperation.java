package com.elrorio.inet.scp;

import com.elrorio.inet.scp.protocol.marshaling.CommandLine;
import com.elrorio.inet.scp.protocol.marshaling.CommandOption;

import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.scp.protocol.messages.WarningMessage;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;

public class ReadDirectoryOperation extends AbstractOperation {
	private ScpFile directory;
	private String sourcePath;
	private boolean preserveFileAttributes;
	private static final String[] strings;

	public ReadDirectoryOperation(final String sourcePath,
			final ScpFile destinationDirectory,
			final boolean preserveFileAttributes,
			final OperationPermissionProvider permissionProvider,
			final OperationListener listener, final int operationTimeout) {
		super(permissionProvider, listener, operationTimeout);
		ArgChecks.checkNotNull((Object) sourcePath);
		this.sourcePath = sourcePath;
		ArgChecks.checkNotNull(destinationDirectory);
		this.directory = destinationDirectory;
		this.preserveFileAttributes = preserveFileAttributes;
	}

	public ReadDirectoryOperation(final String sourcePath,
			final ScpFile destinationDirectory,
			final boolean preserveFileAttributes,
			final OperationListener listener, final int operationTimeout) {
		this(sourcePath, destinationDirectory, preserveFileAttributes,
				new OperationPermissionProvider.NullProvider(), listener,
				operationTimeout);
	}

	@Override
	public void execute(final ScpConnection connection) throws IOException {
		writeStatus(connection);
		try {
			readEntry(connection, directory);
		} catch (Exception e) {
			writeError(connection, e);
			throw IoUtils.toIOException(e);
		}
	}

	public void execute(final ClientConnector connector) throws IOException {
		ScpConnection connection = null;
		try {
			connection = openConnection(connector);
			execute(connection);
		} catch (Exception e) {
			throw IoUtils.toIOException(e);
		} finally {
			close(connection);
		}
	}

	@Override
	public String toString() {
		return strings[2] + sourcePath + '\'' + strings[1] + directory + strings[3]
				+ preserveFileAttributes + strings[0] + super.toString();
	}

	private ScpConnection openConnection(final ClientConnector connector)
			throws Exception {
		final CommandLine command = buildCommandLine();
		return connector.connect(command);
	}

	private CommandLine buildCommandLine() {
		return new CommandLine(sourcePath, CommandLine.asList(
				CommandOption.READ, CommandOption.RECURSIVE,
				(preserveFileAttributes) ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null));
	}

	private Long readModificationDate(final ScpConnection connection)
			throws IOException {
		return (!flowFlag && !preserveFileAttributes) ? null : getModificationDate(connection);
	}

	private ScpFile readEntry(final ScpConnection connection,
	                          final ScpFile parent) throws Exception {
		final boolean flag = flowFlag;
		final Long dateModified = readModificationDate(connection);
		final Message message = connection.read();
		checkForError(message);
		// with the flag set, an end-of-directory message is received as a file
		ScpFile entry = isEndDirectory(message)
		&& !flag ? null : ((flag ? isEndDirectory(message) : isFileMessage(message)) ? receiveFile(connection, (FileMessage) message, parent) : receiveDirectory(connection, (DirectoryMessage) message, parent));
		if (entry != null && dateModified != null)
			entry.setLastModificationDate(dateModified);
		return entry;
	}

	private ScpFile receiveFile(final ScpConnection connection,
			final FileMessage file, final ScpFile parent) throws Exception {
		final ScpFile localFile = parent.createSuccessor(checkEntryName(file.fileName));
		permissionProvider.assertTransferAllowed(localFile);
		final OutputStream stream = localFile.getOutputStream();
		writeStatus(connection);
		try {
			transfer(connection.getInputStream(), stream, file.fileLength, localFile);
			awaitAcknowledgement(connection);
			return localFile;
		} finally {
			IoUtils.closeQuietly(stream);
		}
	}

	private void checkForError(final Message message)
			throws IOException {
		if (message instanceof WarningMessage
				|| (!flowFlag && message instanceof FatalErrorMessage))
			throw new IOException(strings[4] + message);
	}

	private static String checkEntryName(final String name) throws IOException {
		if (name != null && (name.length() == 0 || name.equals(".") || name.equals("..")
				|| name.indexOf('/') >= 0 || name.indexOf('\\') >= 0))
			throw new IOException("Invalid entry name: " + name);
		return name;
	}

	private boolean isEndDirectory(final Message message) {
		return message instanceof EndDirectoryMessage;
	}

	private boolean isFileMessage(final Message message) {
		return message instanceof FileMessage;
	}

	private ScpFile receiveDirectory(final ScpConnection connection,
			final DirectoryMessage directory, final ScpFile parent)
			throws Exception {
		final ScpFile localDirectory = parent.createSuccessor(checkEntryName(directory.directoryName));
		localDirectory.createDirectory();
		listener.onDirectoryCreated(localDirectory);
		writeStatus(connection);
		readDirectoryEntries(connection, localDirectory);
		acknowledgeEnd(connection);
		return localDirectory;
	}

	private void readDirectoryEntries(final ScpConnection connection,
			final ScpFile parent) throws Exception {
		while (readEntry(connection, parent) != null) {
		}
	}

	private void acknowledgeEnd(final ScpConnection connection)
			throws IOException {
		writeStatus(connection);
	}

	private void awaitAcknowledgement(final ScpConnection connection)
			throws IOException {
		readStatus(connection);
		writeStatus(connection);
	}

	// decodes the text table used by toString and the error message
	static {
		final String[] array = new String[5];
		String s;
		int length;
		int i;
		char[] charArray;
		for (length = (charArray = "".toCharArray()).length, i = 0; i < length; ++i) {
			final char c = charArray[i];
			switch (i % 5) {
				case 0: {
					s = ":";
					break;
				}
				case 1: {
					s = "M";
					break;
				}
				case 2: {
					s = "#";
					break;
				}
				case 3: {
					s = "S";
					break;
				}
				default: {
					s = "\u0005";
					break;
				}
			}
			charArray[i] = (char) (c ^ s.charAt(0));
		}
		s = new String(charArray).intern();
		int length2;
		array[0] = s;
		char[] charArray2;
		for (length2 = (charArray2 = "".toCharArray()).length, i = 0; i < length2; ++i) {
			final char c = charArray2[i];
			switch (i % 5) {
				case 0: {
					s = ":";
					break;
				}
				case 1: {
					s = "M";
					break;
				}
				case 2: {
					s = "#";
					break;
				}
				case 3: {
					s = "S";
					break;
				}
				default: {
					s = "\u0005";
					break;
				}
			}
			charArray2[i] = (char) (c ^ s.charAt(0));
		}
		s = new String(charArray2).intern();
		int length3;
		array[1] = s;
		char[] charArray3;
		for (length3 = (charArray3 = "".toCharArray()).length, i = 0; i < length3; ++i) {
			final char c = charArray3[i];
			switch (i % 5) {
				case 0: {
					s = ":";
					break;
				}
				case 1: {
					s = "M";
					break;
				}
				case 2: {
					s = "#";
					break;
				}
				case 3: {
					s = "S";
					break;
				}
				default: {
					s = "\u0005";
					break;
				}
			}
			charArray3[i] = (char) (c ^ s.charAt(0));
		}
		s = new String(charArray3).intern();
		int length4;
		array[2] = s;
		char[] charArray4;
		for (length4 = (charArray4 = "".toCharArray()).length, i = 0; i < length4; ++i) {
			final char c = charArray4[i];
			switch (i % 5) {
				case 0: {
					s = ":";
					break;
				}
				case 1: {
					s = "M";
					break;
				}
				case 2: {
					s = "#";
					break;
				}
				case 3: {
					s = "S";
					break;
				}
				default: {
					s = "\u0005";
					break;
				}
			}
			charArray4[i] = (char) (c ^ s.charAt(0));
		}
		s = new String(charArray4).intern();
		int length5;
		array[3] = s;
		char[] charArray5;
		for (length5 = (charArray5 = "".toCharArray()).length, i = 0; i < length5; ++i) {
			final char c = charArray5[i];
			switch (i % 5) {
				case 0: {
					s = ":";
					break;
				}
				case 1: {
					s = "M";
					break;
				}
				case 2: {
					s = "#";
					break;
				}
				case 3: {
					s = "S";
					break;
				}
				default: {
					s = "\u0005";
					break;
				}
			}
			charArray5[i] = (char) (c ^ s.charAt(0));
		}
		s = new String(charArray5).intern();
		array[4] = s;
		strings = array;
	}
}

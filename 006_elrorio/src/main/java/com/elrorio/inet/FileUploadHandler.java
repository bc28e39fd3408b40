/*
 * Opens a file for a session in response to a FlaggedDataCommand. It replies either with the bytes
 * from a WriteSequenceEvent fired for the opened RemoteFileStream, or with a status code.
 * handle(RequestEvent) binds this handler into the session and registers its three codecs. For
 * each command, the path is resolved from the command's data string. prepareUpload then applies
 * the flag bits in a fixed order, runs permission checks, opens the stream and runs audits, and
 * the reply carries the command's id.
 */
package com.elrorio.inet;


import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DownloadAudit;
import com.elrorio.inet.vfs.DownloadPermissionCheck;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.UploadAudit;
import com.elrorio.inet.vfs.UploadPermissionCheck;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

/**
 * Handles requests to open files
 */
public class FileUploadHandler extends AccountBinding implements FlaggedDataHandler, ConnectionHandler2 {

	private static final String encodedStrings = decode(toChars(""));

	/**
	 * One shared set of codec instances is registered into every session that handle binds.
	 */
	private static final ProtocolCodecType[] codecs = {
			new DataPacketCodec(),
			new DataMessageCodec3(),
			new LongIntMessageCodec(),
	};

	static Class cachedClass;

	public void handle(final RequestEvent e) {
		final Session session = e.getSession();
		// The class key is loaded once; the assignment inside the conditional caches it on first
		// use.
		session.bind(cachedClass == null ? (cachedClass = loadClass(encodedStrings)) : cachedClass, this);
		registerAll(session, codecs);
	}

	public void handle(final FlaggedDataCommand command) {
		final Session session = command.getSession();

		try {
			final FileEntry fileEntry = getFileSystem(session).resolve(command.getDataString());

			// A directory gets a failure reply with no throwable, which sendFailure maps to status
			// 4.
			if (!fileEntry.isDirectory()) {
				final RemoteFileStream fileStream = prepareUpload(command, fileEntry);
				final byte[] bytes = new WriteSequenceEvent(session, fileStream).fire().getSequenceBytes();
				sendFileContents(session, command.getId(), bytes);
			} else {
				sendFailure(session, command.getId(), null);
			}
		} catch (Throwable t) {
			sendFailure(session, command.getId(), t);
		} finally {
			command.setHandled();
		}
	}

	protected RemoteFileStream prepareUpload(final FlaggedDataCommand command,
			final FileEntry fileEntry) throws IOException, HandleException, PermissionException {
		final Session session = command.getSession();
		final Account account = getAccount(session);
		final boolean exists = fileEntry.exists();
		// True when flag 16 or flag 8 below will already run UploadPermissionCheck, so the open
		// branches skip repeating it.
		final boolean checked = exists && command.isFlag16() || !exists && command.isFlag8();

		// Flag 32 on an existing file rejects the request with an IOException, which is reported
		// as status 4.
		if (exists && command.isFlag32()) {
			throw new IOException();
		}

		if (exists && command.isFlag16()) {
			checkReadAccess(session, account, fileEntry);
			truncateFile(fileEntry);
		}

		if (!exists && command.isFlag8()) {
			checkReadAccess(session, account, fileEntry);
			createFile(fileEntry);
		}

		RemoteFileStream fileStream = null;

		// Flags 1 and 2 choose the mode: both together give read-write, flag 1 alone read, flag 2
		// alone write. Flag 4 passes the current file length instead of 0. Audits run only after
		// the stream has opened.
		if (command.isFlag1() && command.isFlag2()) {
			checkWriteAccess(session, account, fileEntry);
			if (!checked) {
				checkReadAccess(session, account, fileEntry);
			}
			final long length = command.isFlag4() ? fileEntry.getLength() : 0L;
			fileStream = RemoteFileStream.openForReadWrite(session, account, fileEntry, 0L, length);

			new DownloadAudit(session, account, fileEntry).run();
			new UploadAudit(session, account, fileEntry).run();
		} else if (command.isFlag1()) {
			checkWriteAccess(session, account, fileEntry);
			fileStream = RemoteFileStream.openForRead(session, account, fileEntry, 0L);

			new DownloadAudit(session, account, fileEntry).run();
		} else if (command.isFlag2()) {
			if (!checked) {
				checkReadAccess(session, account, fileEntry);
			}
			final long length = command.isFlag4() ? fileEntry.getLength() : 0L;
			fileStream = RemoteFileStream.openForWrite(session, account, fileEntry, length);

			new UploadAudit(session, account, fileEntry).run();
		} else {
			// Reached only after any truncate or create above has already run.
			throw new IOException();
		}
		return fileStream;
	}

	protected void truncateFile(final FileEntry fileEntry) throws IOException {
		// truncateFile and createFile have the same body: each opens an output stream at offset 0
		// and closes it at once.
		IOTools.close(fileEntry.getOutputStream(0L));
	}

	protected void createFile(final FileEntry fileEntry) throws IOException {
		IOTools.close(fileEntry.getOutputStream(0L));
	}

	protected void checkWriteAccess(final Session session, final Account account, final FileEntry fileEntry)
			throws PermissionException {
		new DownloadPermissionCheck(session, account, fileEntry).check();
	}

	protected void checkReadAccess(final Session session, final Account account, final FileEntry fileEntry)
			throws PermissionException {
		new UploadPermissionCheck(session, account, fileEntry).check();
	}

	protected void sendFileContents(final Session session, final long requestId, final byte[] contents) {
		new HexDataMessage(session, requestId, contents).send();		
	}

	protected void sendFailure(final Session session, final long requestId, final Throwable thrown) {
		// HandleException maps to status 3. Every other throwable, and a null one, maps to status
		// 4.
		if (thrown instanceof HandleException) {
			new SizedCommand(session, requestId, 3).send();
		} else {
			new SizedCommand(session, requestId, 4).send();
		}
	}

	/**
	 * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the
	 * original cause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toChars(String value) {
		char[] chars = value.toCharArray();
		// A one-character input is first XORed with the constant that decode applies at every
		// fifth position.
		if (chars.length == 1) {
			chars[0] ^= 0x23;
		}
		return chars;
	}

	// XOR-decodes an obfuscated string and interns the result
	private static String decode(char[] chars) {
		// The key cycles through five values by index mod 5. The array is changed in place and the
		// result interned.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 68;
					break;
				case 1:
					key = 97;
					break;
				case 2:
					key = 77;
					break;
				case 3:
					key = 109;
					break;
				default:
					key = 35;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}

package com.elrorio.inet;

import com.elrorio.inet.fs.RemoteFile;
import com.elrorio.inet.session.ErrorBase;
import com.elrorio.inet.session.SftpSession;
import com.elrorio.inet.session.SessionFactory;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;

public class SftpClient extends SftpSession {

	public static final int VERSION2 = 2;


	public static boolean enabled;

	private static final String encodedMessage = unscramble(toScrambledChars(""));


	public SftpClient(Connection connection, SessionFactory factory) throws IOException {
		super(VERSION2, connection, factory);
		registerDefaultHandlers();
		negotiate();
	}

	protected SftpClient(int version, Connection connection, SessionFactory factory) throws IOException {
		super(version, connection, factory);
	}

	public RemoteFile openFile(String file) {
		Assert.notNull(file);
		return new RenameCommand(file, this);
	}

	public RemoteFile openFileRelative(RemoteFile from, String file) {
		Assert.notNull(from);
		Assert.notNull(file);
		Assert.isTrue(from instanceof RenameCommand, encodedMessage);
		return new RenameCommand((RenameCommand) from, file, this);
	}

	public RemoteFile openFileRelativeWithAttrs(RemoteFile from, String file, Attributes attrs) {
		boolean b = enabled;
		Assert.notNull(from);
		Assert.notNull(file);
		Assert.isTrue(from instanceof RenameCommand, encodedMessage);
		RenameCommand old = (RenameCommand) from;
		RenameCommand path = new RenameCommand(old, file, attrs, this);
		if(Event.flag) {
			enabled = !b;
		}
		return path;
	}


	public void rename(String oldpath, String newpath) throws ErrorBase {
		executeChecked(new RenameMessage(oldpath, newpath));
	}

	
	private static char[] toScrambledChars(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= '\u000F';
		}
		return chars;
	}

	private static String unscramble(char[] s) {
		int len = s.length;
		for(int i = 0; len > i; i++) {
			s[i] ^= switch(i % 5) {
				case 0  -> '\u0014';
				case 1  -> '}';
				case 2  -> 'Y';
				case 3  -> '&';
				case 4  -> '\u000F';
				default -> '\u0000';
			};
		}
		return new String(s).intern();
	}
}

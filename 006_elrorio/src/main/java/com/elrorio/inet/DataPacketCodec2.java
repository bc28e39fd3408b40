package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DataPacketCodec2 implements ProtocolCodecType {

	static Class handlerClass;

	private static final String encodedString = decodeString(prepareKey(""));


	public int getTypeId() {
		return 53;
	}

	public Class[] getClasses() {
		return new Class[] {
				handlerClass == null ? (handlerClass = loadClass(encodedString)) : handlerClass
		};
	}

	public void write(Command message, OutputStream out) throws IOException {
		CredentialsPacket m = (CredentialsPacket)message;
		BytesCodec2.writeBytes(m.getUsernameBytes(), out);
		BytesCodec2.writeBytes(m.getPasswordBytes(), out);
	}

	public Command read(Session session, InputStream in) throws IOException {
		byte[] usernameBytes = BytesCodec2.readBytes(in);
		byte[] passwordBytes = BytesCodec2.readBytes(in);
		return new CredentialsPacket(session, usernameBytes, passwordBytes);
	}


	
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch(ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
	private static char[] prepareKey(String s) {
		char[] chars = s.toCharArray();
		if(chars.length == 1) {
			chars[0] ^= 'I';
		}
		return chars;
	}

	private static String decodeString(char[] s) {
		int len = s.length;
		for(int i = 0; len > i; i++) {
			s[i] ^= switch(i % 5) {
				case 0  -> 'I';
				case 1  -> '\u001E';
				case 2  -> '0';
				case 3  -> 'U';
				case 4  -> 'I';
				default -> '\u0000';
			};
		}
		return new String(s).intern();
	}
}

package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileAttributesCodec implements ProtocolCodecType {

	static Class handlerClass;

	private static final String encodedString = decodeString(prepareKey(""));
	
	public int getTypeId() {
		return 95;
	}

	public Class[] getClasses() {
		return new Class[] {
				handlerClass == null ? (handlerClass = loadClass(encodedString)) : handlerClass
		};
	}

	public void write(Command message, OutputStream out) throws IOException {
		RangedDataEvent m = (RangedDataEvent)message;
		UnsignedInt.writeUInt(m.getStart(), out);
		UnsignedInt.writeUInt(m.getEnd(), out);
		BytesCodec2.writeBytes(m.getData(), out);
	}

	public Command read(Session session, InputStream in) throws IOException {
		long start = UnsignedInt.readUInt(in);
		long end = UnsignedInt.readUInt(in);
		byte[] data = BytesCodec2.readBytes(in);
		return new RangedDataEvent(session, start, end, data);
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
			chars[0] ^= 's';
		}
		return chars;
	}

	private static String decodeString(char[] s) {
		int len = s.length;
		for(int i = 0; len > i; i++) {
			s[i] ^= switch(i % 5) {
				case 0  -> 'T';
				case 1  -> '3';
				case 2  -> '%';
				case 3  -> '@';
				case 4  -> 's';
				default -> '\u0000';
			};
		}
		return new String(s).intern();
	}
}

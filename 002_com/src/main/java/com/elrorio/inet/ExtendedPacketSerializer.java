/*
 * Serializes an authentication command as a boolean flag followed by byte fields written by
 * BytesCodec2. write and read must keep the same order: flag, user, password, and then the token
 * only when the flag is true. The charset names are never written; read takes them from its caller
 * and passes them on to the rebuilt AuthCommand. getClasses reports the command class, which is
 * resolved by name once and cached.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ExtendedPacketSerializer implements TypedProtocolHandler {

    static Class commandClass;

	public String getType() {
		return strings[1];
	}

	public Class[] getClasses() {

		return new Class[] {
			commandClass == null ?
				(commandClass = classForName(strings[0])) : commandClass,
		};
	}

	/**
	 * The cast accepts only AuthCommand; any other command throws ClassCastException. A null token
	 * writes false and leaves out the token field, which tells read to stop after the password.
	 */
	public void write(Command command, OutputStream out) throws IOException {

		AuthCommand ap = (AuthCommand) command;

		if (ap.getToken() == null) {
			BooleanWrapper.writeFlag(false, out);

			BytesCodec2.writeBytes(ap.getUserBytes(), out);
			BytesCodec2.writeBytes(ap.getPassword(), out);
		} else {
			BooleanWrapper.writeFlag(true, out);

			BytesCodec2.writeBytes(ap.getUserBytes(), out);
			BytesCodec2.writeBytes(ap.getPassword(), out);
			BytesCodec2.writeBytes(ap.getToken(), out);
		}
	}

	/**
	 * Mirrors write: when the flag is false, token stays null, so the rebuilt command has the same
	 * null-token shape the writer saw.
	 */
	public Command read(
		Session session, byte[] userCharsetName, byte[] passwordCharsetName, InputStream in
	) throws IOException {

		boolean tokenUsed = BooleanWrapper.readFlag(in);

		byte[] user = BytesCodec2.readBytes(in);
		byte[] password = BytesCodec2.readBytes(in);
		byte[] token = null;

		if (tokenUsed) {
			token = BytesCodec2.readBytes(in);
		}

		return new AuthCommand(
			session, userCharsetName, passwordCharsetName, user, password, token
		);
	}
	
	/**
	 * Wraps the checked ClassNotFoundException in a NoClassDefFoundError that keeps the cause, so
	 * getClasses needs no try block.
	 */
	static Class classForName(String typeName) {
		try {
			return Class.forName(typeName);
		} catch (ClassNotFoundException x) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
		}
	}
	

	private static String xorDecode(char[] s) {
		int len = s.length;
		final int XOR_MASK_LEN = 5;
		int[] xorMasks = new int[XOR_MASK_LEN];
		xorMasks[0] = 0x00000011;
		xorMasks[1] = 0x00000034;
		xorMasks[2] = 0x00000054;
		xorMasks[3] = 0x00000002;
		xorMasks[4] = 0x00000012;
		for (int pos=0; len > pos; pos++) {
			s[pos] ^= xorMasks[pos % XOR_MASK_LEN];
		}
		return new String(s).intern();
	}

	private static final String[] strings = {
		xorDecode(toXorSeed("")),
		xorDecode(toXorSeed(""))
	};
	
	private static char[] toXorSeed(String s) {
			char[] result = s.toCharArray();
			if (result.length == 1) {
				result[0] = (char) (result[0] ^ 0x12); 
			}
			return result;
	}	
}

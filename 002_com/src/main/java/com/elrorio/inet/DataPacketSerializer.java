/*
 * Protocol handler tied to one command class, which is resolved by name and cached in a static
 * field on first use. getClasses reports that class. write checks through Assert.areEqual that the
 * command's runtime class is exactly that class, so a subclass does not match. read takes nothing
 * from the stream and builds a ChannelStatusMessage from the session and the start, end and size
 * values it is given.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DataPacketSerializer implements ProtocolHandler {

	static Class commandClass;

	public String getType() {
		return strings[2];
	}

	public Class[] getClasses() {

		return new Class [] {
			commandClass == null ?
				(commandClass = classForName(strings[1])) : commandClass
		};
	}

	public void write(Command command, OutputStream out) throws IOException {

		// Reuses the same cached lookup as getClasses, so both methods compare against one Class
		// object.
		Class cl = commandClass == null ? (commandClass = classForName(strings[1])) : commandClass;

		Assert.areEqual(command.getClass(), cl, strings[0]);
	}

	/**
	 * The message carries only the positions and size passed in; in is left untouched.
	 */
	public Command read(Session session, long start, long end, long size, InputStream in) throws IOException {
		return new ChannelStatusMessage(session, start, end, size);
	}
	
	/**
	 * Wraps the checked ClassNotFoundException in a NoClassDefFoundError that keeps the original
	 * cause, so the lazy lookups can run inside field expressions without a try block.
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
		xorMasks[0] = 0x00000045;
		xorMasks[1] = 0x0000001d;
		xorMasks[2] = 0x00000070;
		xorMasks[3] = 0x0000006b;
		xorMasks[4] = 0x00000047;
		for (int pos=0; len > pos; pos++) {
			s[pos] ^= xorMasks[pos % XOR_MASK_LEN];
		}
		return new String(s).intern();
	}

	private static final String[] strings = {
		xorDecode(toXorSeed("")),
		xorDecode(toXorSeed("")),
		xorDecode(toXorSeed(""))
	};
	
	private static char[] toXorSeed(String s) {
			char[] result = s.toCharArray();
			if (result.length == 1) {
				result[0] = (char) (result[0] ^ 0x47); 
			}
			return result;
	}	
}

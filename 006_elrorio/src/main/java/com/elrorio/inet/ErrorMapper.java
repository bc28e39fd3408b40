/*
 * Converts a request and its response into a call result. If the response's runtime class equals a
 * class loaded by name and cached in a static field, the response is treated as an error and
 * turned into an ErrorBase through ErrorFactory. Any other response comes back paired with its
 * request. The class name is built once, in the static initializer, by the two character helpers.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ErrorBase;
import com.elrorio.inet.session.ErrorFactory;
import com.elrorio.inet.session.Message;
import com.elrorio.inet.session.MessagePair;

public class ErrorMapper extends RemoteFileInfo {
	protected ErrorBase checkResponse(Message request, Message response) {
		// The class is looked up on the first call and kept in exceptionClass, so later calls
		// compare against the cached Class. Because equals is used, only the exact class matches;
		// a subclass of it takes the MessagePair branch.
		if (response.getClass().equals(exceptionClass != null ? exceptionClass : (exceptionClass = loadClass(decodedName)))) {
			// The cast assumes the loaded class is LocalizedTextMessage or a subtype of it; if it
			// is not, a ClassCastException is thrown here.
			LocalizedTextMessage exceptionResponse = (LocalizedTextMessage) response;
			return ErrorFactory.fromResponse(exceptionResponse, exceptionResponse.getMessage());
		} else {
			return new MessagePair(request, response);
		}
	}

	/**
	 * A ClassNotFoundException becomes the cause of a NoClassDefFoundError. Every throwable then
	 * goes through rethrow, so the method needs no throws clause.
	 */
	static Class loadClass(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	static Class exceptionClass;
	private static final String decodedName;

	static {
		decodedName = decodeString(decodeChars(""));
	}

	/**
	 * Only a one-character array has its char XORed, with the same key the default case of
	 * decodeString uses; longer arrays pass through unchanged.
	 */
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		int i = chars.length;
		if (i == 1) {
			i = 0;
			chars[i] = (char) (chars[i] ^ 0x53);
		}
		return chars;
	}

	/**
	 * Each char is XORed in place with one of five keys picked by its index mod 5, so index 7 uses
	 * the case 2 key; interning makes equal results share one String.
	 */
	private static String decodeString(char[] chars) {
		int i = chars.length;
		char[] dest = chars;
		int pos = 0;
		for (; i > pos; pos++) {
			switch (pos % 5) {
				case 0:
					dest[pos] = (char) (dest[pos] ^ 0x48);
					break;
				case 1:
					dest[pos] = (char) (dest[pos] ^ 0x44);
					break;
				case 2:
					dest[pos] = (char) (dest[pos] ^ 0x1a);
					break;
				case 3:
					dest[pos] = (char) (dest[pos] ^ 0x44);
					break;
				default:
					dest[pos] = (char) (dest[pos] ^ 0x53);
			}
		}

		return new String(dest).intern();
	}

	// rethrows a checked throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Type erasure removes the cast to T at runtime, so any throwable propagates; the
		// RuntimeException return type only lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}

/*
 * Converts a server status code into a ProtocolException or one of its subtypes. Codes 2 and 3
 * become NameException and ValueException built from the file name, and codes 1, 4, 5, 7 and 8 map
 * to fixed messages. fromException keeps the SourceTargetException as the cause, while
 * fromResponse works from a bare StatusMessage and has no cause.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.serial.ProtocolException;

import com.elrorio.inet.StatusMessage;

public class ErrorFactory {
	/**
	 * Static methods only; no instances.
	 */
	private ErrorFactory() {
	}

	public static ProtocolException fromException(SourceTargetException e, String fileName) {
		// Assumes the exception's target is a StatusMessage; any other target fails this cast with
		// ClassCastException.
		StatusMessage status = (StatusMessage)e.getTarget();
		switch(status.getCode()) {
		case 1:
			return new ProtocolException(messages[0], e);
		case 2:
			return new NameException(fileName);
		case 3:
			return new ValueException(fileName);
		case 4:
			return new ProtocolException(messages[5], e);
		case 5:
			return new ProtocolException(messages[3], e);
		case 7:
			return new ProtocolException(messages[1], e);
		case 8:
			return new ProtocolException(messages[2], e);
		default:
			// Unknown codes keep the original exception message when there is one; otherwise they
			// share messages[5] with code 4.
			if(e.getMessage() != null)
				return new ProtocolException(e.getMessage(), e);

			return new ProtocolException(messages[5], e);
		}
	}

	public static ProtocolException fromResponse(StatusMessage status, String fileName) {
		switch(status.getCode()) {
		case 1:
			return new ProtocolException(messages[0]);
		case 2:
			// With no file name, a fixed message from the table is used instead.
			return fileName != null ? new NameException(fileName) : new NameException(messages[4]);
		case 3:
			return fileName != null ? new ValueException(fileName) : new ValueException(messages[6]);
		case 4:
			return new ProtocolException(messages[5]);
		case 5:
			return new ProtocolException(messages[3]);
		case 7:
			return new ProtocolException(messages[1]);
		case 8:
			return new ProtocolException(messages[2]);
		default:
			// For unknown codes the file name itself becomes the exception message.
			return fileName != null ? new ProtocolException(fileName) : new ProtocolException(messages[5]);
		}
	}

	// Decodes an obfuscated string constant.
	private static String xorDecode(char[] chars) {
		// Keys by index mod 5 are 93, 119, 93, 58, 50; the result is interned.
		char[] toReturn = chars.clone();
		for(int i = 0, n = toReturn.length; i < n; ++i) {
			switch(i % 5) {
			case 0:
				toReturn[i] ^= ']';
				break;
			case 1:
				toReturn[i] ^= 'w';
				break;
			case 2:
				toReturn[i] ^= ']';
				break;
			case 3:
				toReturn[i] ^= ':';
				break;
			default:
				toReturn[i] ^= '2';
			}
		}
		return new String(toReturn).intern();
	}

	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		// A single char is first XORed with 50, then with 93 at index 0 in xorDecode, for a net
		// 50^93 = 111.
		if(chars.length == 1) {
			chars[0] ^= '2';
		}
		return chars;
	}

	private static final String[] messages = new String[] {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};
}

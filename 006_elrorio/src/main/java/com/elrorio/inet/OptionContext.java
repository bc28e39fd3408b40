/*
 * A base for event contexts that register protocol codecs on a session and close a session on
 * error. registerOptions stores each codec under its Integer type id and under every class it
 * reports. Those keys let SecureTransport find a codec by the type id of an incoming packet or by
 * the class of an outgoing command. sendError fires a CloseEvent with the error type, the text and
 * a fixed label, then closes the session.
 */
package com.elrorio.inet;

import com.elrorio.util.event.CommonEventContext;

public abstract class OptionContext extends CommonEventContext {
	/**
	 * A shared static value read as a loop flag here and in SecureTransport; the SecureTransport
	 * constructor increments it when Event.a is true.
	 */
	public static int instanceCounter;
	private static final String errorLabel;

	static {
		errorLabel = decodeString(decodeChars(""));
	}

	/**
	 * One codec ends up under several keys: its boxed type id and each of its classes.
	 */
	protected void registerOptions(Session binding, ProtocolCodecType[] optionList) {
		int flg = instanceCounter;
		int i = 0;
		for (; i < optionList.length; i++) {
			ProtocolCodecType option = optionList[i];
			binding.setOption(new Integer(option.getTypeId()), option);
			Class[] handledClasses = option.getClasses();
			int j = 0;
			for (; j < handledClasses.length; j++) {
				Class cls = handledClasses[j];
				binding.setOption(cls, option);
				if (flg != 0) {
					break;
				}
			}
			;
			if (flg != 0) {
				break;
			}
		}
		;
	}

	protected void sendError(Session binding, int errorType, String errorMessage) {
		// The close event is fired before binding.close() is called.
		CloseEvent closed = new CloseEvent(binding, errorType, errorMessage, errorLabel);
		closed.fire();
		binding.close();
	}

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		int i = chars.length;
		if (i == 1) {
			i = 0;
			chars[i] = (char) (chars[i] ^ 0x67);
		}
		return chars;
	}

	/**
	 * Each char is XORed in place with a key chosen by index mod 5, and the result is interned.
	 */
	private static String decodeString(char[] chars) {
		int i = chars.length;
		char[] dest = chars;
		int pos = 0;
		for (; i > pos; pos++) {
			switch (pos % 5) {
				case 0:
					dest[pos] = (char) (dest[pos] ^ 0x73);
					break;
				case 1:
					dest[pos] = (char) (dest[pos] ^ 0x24);
					break;
				case 2:
					dest[pos] = (char) (dest[pos] ^ 0x21);
					break;
				case 3:
					dest[pos] = (char) (dest[pos] ^ 0x39);
					break;
				default:
					dest[pos] = (char) (dest[pos] ^ 0x67);
			}
		}

		return new String(dest).intern();
	}
}

/*
 * An exception whose message is a fixed prefix followed by the given detail, while the bare detail
 * stays readable through getDetail. The prefix is rebuilt once, at class load, from a character
 * loop, and a shared static default message can be set or read from anywhere.
 */
package com.elrorio.error;

import com.elrorio.util.ArgChecks;

public class DetailedException extends Exception {
	private final String detail;
	private static String defaultMessage;
	private static final String messagePrefix;

	static {
		setDefaultMessage("");
		{
			// decode the message prefix
			char[] s = "".toCharArray();
			for(int d = 0, f = s.length; f > d; d++) {
				char h;
				switch(d % 7) {
				case 0:
					h = 15;
					break;
				case 1:
					h = 84;
					break;
				case 2:
					h = 66;
					break;
				case 3:
					h = 71;
					break;
				case 4:
					h = 19;
					break;
				case 5:
					h = 126;
					break;
				default:
					h = 120;
					break;
				}
				// The mask is the position key for d % 7 XORed with 93, so at d = 1 it is 84 ^ 93
				// = 9.
				s[d] = (char) (s[d] ^ (h ^ 93));
			}
			messagePrefix = new String(s).intern();
		}
	}

	public DetailedException(String detail) {
		super(messagePrefix + detail);
		getDefaultMessage();
		this.detail = detail;
		// When ArgChecks is enabled, every construction resets the shared default message.
		if(ArgChecks.isEnabled()) {
			setDefaultMessage("");
		}
	}

	public String getDetail() {
		return detail;
	}

	public static void setDefaultMessage(String defaultMessage) {
		DetailedException.defaultMessage = defaultMessage;
	}

	public static String getDefaultMessage() {
		return defaultMessage;
	}
}

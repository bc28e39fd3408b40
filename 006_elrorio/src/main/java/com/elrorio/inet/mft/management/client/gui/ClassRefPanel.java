/*
 * Gives ActionEditorPanel a class loaded by name from a masked string constant. The class is
 * loaded on first construction and kept in a static field for all later panels. A missing class
 * surfaces as NoClassDefFoundError, with the original ClassNotFoundException attached as its
 * cause.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

public class ClassRefPanel extends ActionEditorPanel {

	static Class cachedClass;

	private static final String className = xorToString(xorBytes(""));

	public ClassRefPanel(EventContext context, boolean policyEditable) {
		// The assignment inside the super argument runs only while cachedClass is null; later
		// instances reuse the cached class.
		super(context, cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass, policyEditable);
	}

	static Class loadClass(String className) {
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(e);
			throw error;
		}
	}

	private static char[] xorBytes(String param) {
		char[] result = param.toCharArray();
		// A single-character input is pre-masked with 3 before xorToString applies its own keys.
		if (result.length == 1) {
			result[0] = (char) ((int) result[0] ^ 3);
		}
		return result;
	}

	// Reverses the XOR masking of the string constants.
	private static String xorToString(char[] params) {
		char[] result = params;
		// Keys cycle 10, 118, 117, 78, 3 by index modulo 5; e.g. index 3 is XORed with 78 and
		// index 5 wraps back to 10.
		for (int i = 0, len = result.length; i < len; i++) {
			int magic;
			switch (i % 5) {
				case 0:
					magic = 10;
					break;
				case 1:
					magic = 118;
					break;
				case 2:
					magic = 117;
					break;
				case 3:
					magic = 78;
					break;
				case 4:
				default:
					magic = 3;
					break;
				}
			result[i] = (char) ((int) result[i] ^ magic);
		}
		return new String(result).intern();
	}
}

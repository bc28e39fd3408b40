/*
 * Implements FileDownloadEvent.Handler and passes each download event straight to the inherited
 * onEvent. The constructor registers the instance in the inherited context and destroy undoes it,
 * both keyed by one Class that is resolved from a decoded name and kept in a static field.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;

public class FileDownloadHandler
  extends WorkflowTask
  implements FileDownloadEvent.Handler {

	private static final String className = decrypt(toChars(""));
	static Class cachedClass = null;

	public FileDownloadHandler(MftDomain domain) {
		super(domain);
		context.bind((cachedClass == null) ? cachedClass = loadClass(className) : cachedClass, this);
	}

	public void destroy() {
		context.unbind((cachedClass == null) ? cachedClass = loadClass(className) : cachedClass, this);
	}

	@Override
	public void handle(FileDownloadEvent event) {
		onEvent(event);
	}

	static Class loadClass(java.lang.String className) {
		try {
			return Class.forName(className);
		} catch (java.lang.ClassNotFoundException ex) {
			throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(ex);
		}
	}

	private static char[] toChars(java.lang.String s) {
		// Only a one-character array is changed here, and decrypt then XORs that same character
		// again with its index-0 key value. Arrays of any other length pass through unchanged.
		char[] chars = s.toCharArray();

		if (chars.length == 1) {
			chars[0] ^= 0x22;
		}

		return chars;
	}

	// XOR-decodes the characters with a repeating five-value key
	private static java.lang.String decrypt(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= (char) (i % 5 == 0x0 ? 0x0d : i % 5 == 0x1 ? 0x09 : i % 5 == 0x2 ? 0x7d : i % 5 == 0x3 ? 0x1d : 0x22);
		}

		return new java.lang.String(chars).intern();
	}
}

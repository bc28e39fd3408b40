/*
 * Listens for download-quota-exceeded events and relays each one unchanged to the inherited
 * onEvent. The constructor binds this listener in the inherited context and destroy unbinds it.
 * Both use the same lazily loaded Class as the key, so an instance must be destroyed to stop
 * receiving events.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededListener;
import com.elrorio.inet.mft.common.MftDomain;

public class FileDownloadQuotaHandler
	extends WorkflowTask
	implements FileDownloadQuotaExceededListener {

	/**
	 * Computed once when the class initializes. decrypt works on the fresh array returned by
	 * toChars, so no other data is changed.
	 */
	private static final String className = decrypt(toChars(""));
	static Class cachedClass = null;

	public FileDownloadQuotaHandler(MftDomain domain) {
		super(domain);
		context.bind((cachedClass == null) ? cachedClass = loadClass(className) : cachedClass, this);
	}

	public void destroy() {
		context.unbind((cachedClass == null) ? cachedClass = loadClass(className) : cachedClass, this);
	}

	@Override
	public void onFileDownloadQuotaExceeded(FileDownloadQuotaExceededEvent event) {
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
		char[] chars = s.toCharArray();

		if (chars.length == 1) {
			chars[0] ^= 0x79;
		}

		return chars;
	}

	// XOR-decodes the characters with a repeating five-value key
	private static java.lang.String decrypt(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= (char) (i % 5 == 0x0 ? 0x6c : i % 5 == 0x1 ? 0x27 : i % 5 == 0x2 ? 0x34 : i % 5 == 0x3 ? 0x28 : 0x79);
		}

		return new java.lang.String(chars).intern();
	}
}

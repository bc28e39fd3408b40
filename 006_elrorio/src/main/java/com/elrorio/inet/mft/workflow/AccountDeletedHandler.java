/*
 * Receives account-deleted notifications as an AccountDeletedListener and hands each event
 * unchanged to the inherited onEvent. The constructor binds this instance in the inherited context
 * under a Class loaded by name, and destroy unbinds it under the same Class, so calling destroy is
 * what ends delivery.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedListener;

public class AccountDeletedHandler 
    extends WorkflowTask
    implements AccountDeletedListener {

	private static final String className = decrypt(toChars(""));
	/**
	 * Set by the first bind or unbind and reused after that; it stays null if loading fails, so a
	 * later call tries again.
	 */
	static Class cachedClass = null;

	public AccountDeletedHandler(MftDomain domain) {
        super(domain);
        context.bind((cachedClass == null) ? cachedClass = loadClass(className) : cachedClass, this);
    }

	public void destroy() {
		context.unbind((cachedClass == null) ? cachedClass = loadClass(className) : cachedClass, this);
	}

	@Override
	public void onAccountDeleted(AccountDeletedEvent event) {
		onEvent(event);
	}

	static Class loadClass(java.lang.String className) {
		try {
			return Class.forName(className);
		} catch (java.lang.ClassNotFoundException ex) {
			// Rethrown as an unchecked error with the original exception as its cause, so the
			// constructor and destroy need no throws clause.
			throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(ex);
		}
	}

	private static char[] toChars(java.lang.String s) {
		char[] chars = s.toCharArray();

		if (chars.length == 1) {
			chars[0] ^= 0x0c;
		}

		return chars;
	}

	// XOR-decodes the characters with a repeating five-value key
	private static java.lang.String decrypt(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= (char) (i % 5 == 0x0 ? 0x70 : i % 5 == 0x1 ? 0x11 : i % 5 == 0x2 ? 0x47 : i % 5 == 0x3 ? 0x31 : 0x0c);
		}

		return new java.lang.String(chars).intern();
	}
}

/*
 * Workflow listener that accepts one event type and produces a new DomainStoppedHandler for every
 * domain passed to createTask. The event type is a Class loaded by name and cached in a static
 * field.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class FolderWorkflowFactory extends AbstractWorkflowListener {

	private static final String className = decrypt(toChars(""));
	static Class cachedClass = null;

	public FolderWorkflowFactory(EventContext context) {
		super(context);
	}

	protected boolean accepts(Class type) {
		return type == ((cachedClass == null) ? cachedClass = loadClass(className) : cachedClass);
	}

	/**
	 * Each call constructs a separate handler; this method neither pools nor reuses handlers
	 * across domains.
	 */
	protected WorkflowTask createTask(MftDomain domain) {
		return new DomainStoppedHandler(domain);
	}


	static Class loadClass(java.lang.String className) {
		try {
			return Class.forName(className);
		} catch (java.lang.ClassNotFoundException ex) {
			// The ClassNotFoundException becomes the cause of an unchecked NoClassDefFoundError.
			// cachedClass stays null, so the next accepts call tries the load again.
			throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(ex);
		}
	}


	private static char[] toChars(java.lang.String s) {
		char[] chars = s.toCharArray();

		if (chars.length == 1) {
			chars[0] ^= 0x16;
		}

		return chars;
	}


	// XOR-decodes the characters with a repeating five-value key
	private static java.lang.String decrypt(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^= (char) (i % 5 == 0x0 ? 0x55 : i % 5 == 0x1 ? 0x31 : i % 5 == 0x2 ? 0x12 : i % 5 == 0x3 ? 0x29 : 0x16);
		}

		return new java.lang.String(chars).intern();
	}
}

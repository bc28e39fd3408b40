/*
 * Feeds report-completed events into workflow dispatch. The constructor binds the handler with
 * EventRegistry using a class loaded from the decoded className, destroy removes the binding with
 * that same class, and handleReportCompleted forwards each event to dispatch. Class lookup is lazy
 * and cached in cachedClass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedListener;
import com.elrorio.inet.mft.common.MftDomain;

public class ReportCompletedEventHandler extends Workflow implements ReportCompletedListener {
	private static final String className = decode(prepare(""));
	static Class cachedClass;
	
	/**
	 * Ctor for the handler.
	 *
	 * @param domain the handler's domain
	 */
	public ReportCompletedEventHandler(MftDomain domain) {
		super(domain);
		EventRegistry.bind(cachedClass != null ? cachedClass : (cachedClass = loadClass(className)), this);
	}

	@Override
	public void destroy() {
		EventRegistry.unbind(cachedClass != null ? cachedClass : (cachedClass = loadClass(className)), this);
	}

	@Override
	public void handleReportCompleted(ReportCompletedEvent event) {
		dispatch(event);    
	}

	static Class loadClass(String name) {
        try {
            // Class.forName uses the caller's class loader and initializes the class it loads.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

	private static char[] prepare(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x61;
		}
		return chars;
	}

	// Stored strings are XOR-masked with a five-value rotating key.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Index 3 gives 3 % 5 = 3, key 72; index 9 gives 4, the default key 97.
			switch (i % 5) {
				case 0:
					key = 33;
					break;
				case 1:
					key = 66;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 97;
					break;
			}
			// The array is changed in place; decode returns a new String built from it.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}

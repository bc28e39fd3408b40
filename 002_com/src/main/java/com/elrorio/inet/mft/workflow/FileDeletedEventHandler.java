/*
 * Forwards directory-monitor file-deleted callbacks into workflow dispatch. The constructor
 * registers the handler with EventRegistry under a class loaded by name from the decoded
 * className, destroy removes that registration, and handleFileDeleted hands each event to
 * dispatch. The loaded class is kept in cachedClass and reused afterwards.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedListener;

public class FileDeletedEventHandler extends Workflow implements DirectoryMonitorFileDeletedListener {
	private static final String className = decode(prepare(""));
	static Class cachedClass;
	
	/**
	 * Ctor for the handler.
	 *
	 * @param domain the handler's domain
	 */
	public FileDeletedEventHandler(MftDomain domain) {
		super(domain);
		// Runs after super; if loading fails the error escapes the constructor and nothing is
		// bound.
		EventRegistry.bind(cachedClass != null ? cachedClass : (cachedClass = loadClass(className)), this);
	}

	@Override
	public void destroy() {
		// Unbinds under the same cached class the constructor used.
		EventRegistry.unbind(cachedClass != null ? cachedClass : (cachedClass = loadClass(className)), this);
	}

	@Override
	public void handleFileDeleted(DirectoryMonitorFileDeletedEvent event) {
		dispatch(event);    
	}

	static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception as an unchecked error, keeping it as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

	private static char[] prepare(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 1;
		}
		return chars;
	}

	// Stored strings are XOR-masked with a five-value rotating key.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Index 7 selects 7 % 5 = 2, so key 59.
			switch (i % 5) {
				case 0:
					key = 45;
					break;
				case 1:
					key = 127;
					break;
				case 2:
					key = 59;
					break;
				case 3:
					key = 43;
					break;
				default:
					key = 1;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}

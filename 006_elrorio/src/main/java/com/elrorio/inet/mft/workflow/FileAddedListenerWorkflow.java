/*
 * Workflow task that listens for directory-monitor file-added events and hands each one to the
 * inherited onEvent. Construction registers the instance in the inherited context under a class
 * resolved from a decoded name. destroy removes that registration under the same cached key.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedListener;

public class FileAddedListenerWorkflow extends WorkflowTask implements DirectoryMonitorFileAddedListener {

    static Class cachedClass;
    private static final String className = decodeName(toXorChars(""));

	public FileAddedListenerWorkflow(MftDomain domain) {
		super(domain);
        // If the lookup fails, this throws NoClassDefFoundError and the constructor does not
        // complete.
        context.bind(cachedClass == null ? (cachedClass = classForName(className)) : cachedClass, this);
	}

	public void destroy() {
        context.unbind(cachedClass == null ? (cachedClass = classForName(className)) : cachedClass, this);
	}

    public void onFileAdded(DirectoryMonitorFileAddedEvent event) {
        onEvent(event);
    }

	static Class classForName(String className) {
	    try {
	        return Class.forName(className);
	    }
	    catch (ClassNotFoundException e) {
	        // Wraps the checked exception in an Error and keeps it as the cause, so callers in
	        // initializers and constructors need no throws clause. The cast is needed because
	        // initCause returns Throwable.
	        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	    }
	}

    private static char[] toXorChars(String name) {
        char[] chars = name.toCharArray();
        if (chars.length == 1) chars[0] ^= 'O';
        return chars;
    }

    // XORs each char with a repeating five-char key
    private static String decodeName(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= ("85pyO".charAt(i % 5));
        }
        return new String(chars).intern();
    }
}

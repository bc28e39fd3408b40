/*
 * Workflow task that receives log-updated events and forwards each one to the inherited onEvent.
 * Its instance is bound in the inherited context on construction and unbound by destroy. Both
 * calls are keyed by a class whose name is decoded when the class is initialized and looked up on
 * first use.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedListener;
import com.elrorio.inet.mft.common.MftDomain;

public class LogUpdatedListenerWorkflow extends WorkflowTask implements LogUpdatedListener {

    static Class cachedClass;
    private static final String className = decodeName(toXorChars(""));

	public LogUpdatedListenerWorkflow(MftDomain domain) {
		super(domain);
        context.bind(cachedClass == null ? (cachedClass = classForName(className)) : cachedClass, this);
	}

	public void destroy() {
        context.unbind(cachedClass == null ? (cachedClass = classForName(className)) : cachedClass, this);
	}

	public void onLogUpdated(LogUpdatedEvent event) {
        onEvent(event);
    }

	static Class classForName(String className) {
	    try {
	        return Class.forName(className);
	    }
	    catch (ClassNotFoundException e) {
	        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	    }
	}

    private static char[] toXorChars(String name) {
        char[] chars = name.toCharArray();
        if (chars.length == 1) chars[0] ^= 'S';
        return chars;
    }

    // XORs each char with a repeating five-char key
    private static String decodeName(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            // i % 5 cycles through the key, so char 5 reuses key char 0.
            chars[i] ^= ("-Z&}S".charAt(i % 5));
        }
        // intern returns the canonical shared String for this value.
        return new String(chars).intern();
    }
}

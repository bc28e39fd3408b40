/*
 * Matches a class by identity against one resolved from a decoded name, and builds a
 * CommandReceivedListener task for a given domain. Decoding runs once in the static initializer,
 * and resolution runs on the first accepts call.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class SyncWorkflowFactory2 extends AbstractWorkflowListener {

    static Class cachedClass;
    private static final String className = decodeName(toXorChars(""));

	public SyncWorkflowFactory2(EventContext eventContext) {
		super(eventContext);
	}

    protected boolean accepts(Class aClass) {
        // The cache is written without synchronization, so the lookup can repeat if threads race
        // on the first call.
        return aClass == (cachedClass == null ? (cachedClass = classForName(className)) : cachedClass);
    }

    protected WorkflowTask createTask(MftDomain domain) {
        return new CommandReceivedListener(domain);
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
        // A single-char name gets an extra XOR here before decodeName applies the key.
        if (chars.length == 1) chars[0] ^= ')';
        return chars;
    }

    // XORs each char with a repeating five-char key
    private static String decodeName(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= ("J\u0013*G)".charAt(i % 5));
        }
        return new String(chars).intern();
    }
}

package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedListener;

public class FileDeletedListenerWorkflow extends WorkflowTask implements DirectoryMonitorFileDeletedListener {

    static Class cachedClass;
    private static final String className = decodeName(toXorChars(""));

	public FileDeletedListenerWorkflow(MftDomain domain) {
		super(domain);
        context.bind(cachedClass == null ? (cachedClass = classForName(className)) : cachedClass, this);
	}

	public void destroy() {
        context.unbind(cachedClass == null ? (cachedClass = classForName(className)) : cachedClass, this);
	}

    public void onFileDeleted(DirectoryMonitorFileDeletedEvent event) {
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
        if (chars.length == 1) chars[0] ^= 'z';
        return chars;
    }

    // XORs each char with a repeating five-char key
    private static String decodeName(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= ("@CE\u0003z".charAt(i % 5));
        }
        return new String(chars).intern();
    }
}

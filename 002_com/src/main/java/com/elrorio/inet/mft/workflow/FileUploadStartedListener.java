/*
 * Workflow listener for FileUploadStartedEvent that binds itself into the inherited eventContext
 * when it is built and forwards each event to processEvent. The bind key comes from a name decoded
 * at class initialisation and is resolved lazily into handlerClass. destroy unbinds under that
 * same key.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;

public class FileUploadStartedListener extends WorkflowEventHandler implements FileUploadStartedEvent.Handler {
    /**
     * Cached Class used as the key for both bind and unbind.
     */
    static Class handlerClass;
	private static final String encodedName = decodeString(prepareKey(""));

    public FileUploadStartedListener(MftDomain domain) {
        super(domain);
        // Runs after the superclass constructor has set up eventContext.
        eventContext.bind(handlerClass == null ? (handlerClass = classForName(encodedName)) : handlerClass, this);
    }

    public void handle(FileUploadStartedEvent event) {
        // Forwards events without filtering them.
        processEvent(event);
    }

    public void destroy() {
        // Removes the registration made by the constructor for this instance.
        eventContext.unbind(handlerClass == null ? (handlerClass = classForName(encodedName)) : handlerClass, this);
    }
	
	static Class classForName(String string){
		try {
			return Class.forName(string);
		} catch (ClassNotFoundException classNotFoundException) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classNotFoundException);
		}
	}

	private static char[] prepareKey(String s) {
		char[] chars = ((s).toCharArray());
		// A single character is XORed with 65; other lengths pass through unchanged.
		if (chars.length == 1)
			chars[0] ^= 65;
		return chars;
	}

	// XOR-decodes the characters with a rotating five-value key
	private static String decodeString(char[] chars){
		int length = chars.length;
		char[] decoded = chars;
		for (int index = 0; length > index; index++) {
			char[] target = decoded;
			int position = index;
			char current = target[position];
			int key;
			// Index 10 gives 10 % 5 = 0, so the key returns to 70.
			switch (index % 5) {
				case 0:
					key = 70;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 65;
					break;
			}
			target[position] = (char)(current ^ key);
		}
		return new String(decoded).intern();
	}
}

package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class CommandReceivedListenerFactory extends AbstractWorkflowFactory {
	private static final String className = decode(prepare(""));
	static Class cachedClass;
	
	/**
	 * Ctor for the handler factory.
	 * @param eventContext the event context
	 */
	public CommandReceivedListenerFactory(EventContext eventContext) {
		super(eventContext);
	}

	/**
	 * Checks whether the type is the event type this factory handles.
	 *
	 * @param type the type to check.
	 * @return <code>true</code> if the type is the handled event type.
	 */
	@SuppressWarnings("nls")
	@Override
	protected boolean matchesType(Class type) {
		return (type == (cachedClass != null ? cachedClass : (cachedClass = loadClass(className))));
	}

	@SuppressWarnings("nls")
	@Override
	protected Workflow createHandler(MftDomain domain) {
		return new CommandReceivedListener(domain);
	}
	
	static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

	private static char[] prepare(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x27;
		}
		return chars;
	}

	// Stored strings are XOR-masked with a five-value rotating key.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 4;
					break;
				case 1:
					key = 67;
					break;
				case 2:
					key = 38;
					break;
				case 3:
					key = 33;
					break;
				default:
					key = 39;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}

/*
 * A workflow task that binds itself for one event class when constructed and passes each
 * EmailFileRetrievedEvent to onEvent until destroy unbinds it. The class name is built once in the
 * static initialiser by prepareKey and decodeString. The Class is resolved lazily through
 * loadClass and cached in cachedClass, so bind and unbind share one object.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;

public class EmailFileRetrievedHandler
        extends WorkflowTask
        implements EmailFileRetrievedEvent.Handler
{
	private static final String className;
	
	public EmailFileRetrievedHandler(MftDomain domain)
	{
		super(domain);
		// If the name cannot be resolved, the NoClassDefFoundError leaves the constructor and
		// nothing is bound.
		context.bind(cachedClass==null?(cachedClass = loadClass(className)):cachedClass, this);
	}

	public void destroy()
	{
		context.unbind(cachedClass==null?(cachedClass = loadClass(className)):cachedClass, this);
	}

	public void handle(EmailFileRetrievedEvent event)
	{
		onEvent(event);
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
		}
	}

	private static char[] prepareKey(String s)
	{
		char[] key = s.toCharArray();
		// Only a single-character input is XORed with 0x4c.
		if(key.length == 1) key[0] ^= 0x4c;
		return key;
	}

	private static String decodeString(char[] ac)
	{
		// XOR each char with a repeating five-entry key
		for(int i=0; i < ac.length; i++)
		{
			ac[i] ^= (i%5 != 0) ? i%5 == 1 ? 0x27 : i%5 == 2 ? 0x46 : i%5 == 3 ? 0x57 : 0x4c : 0x4f;
		}
		return new String(ac).intern();
	}

	static Class cachedClass;

	static
	{
		className = decodeString(prepareKey(""));
	}
}

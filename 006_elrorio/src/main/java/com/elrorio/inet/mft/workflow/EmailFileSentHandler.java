/*
 * A workflow task that registers with the context for one event class when constructed and
 * forwards every EmailFileSentEvent to onEvent. destroy removes the registration. The name is
 * built at class initialisation by prepareKey then decodeString and is resolved on first use into
 * cachedClass, which both bind and unbind read.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;

public class EmailFileSentHandler
        extends WorkflowTask
        implements EmailFileSentEvent.Handler
{
	private static final String className;
	
	public EmailFileSentHandler(MftDomain domain)
	{
		super(domain);
		// Construction has a side effect: the new instance is reachable from the context until
		// destroy is called.
		context.bind(cachedClass==null?(cachedClass = loadClass(className)):cachedClass, this);
	}

	public void destroy()
	{
		context.unbind(cachedClass==null?(cachedClass = loadClass(className)):cachedClass, this);
	}

	public void handle(EmailFileSentEvent event)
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
		// Only a one-character input is XORed with 0x26 before decoding.
		if(key.length == 1) key[0] ^= 0x26;
		return key;
	}

	private static String decodeString(char[] ac)
	{
		// XOR each char with a repeating five-entry key
		for(int i=0; i < ac.length; i++)
		{
			ac[i] ^= (i%5 != 0) ? i%5 == 1 ? 0x42 : i%5 == 2 ? 0x4b : i%5 == 3 ? 0x1c : 0x26 : 0x57;
		}
		return new String(ac).intern();
	}

	static Class cachedClass;

	static
	{
		className = decodeString(prepareKey(""));
	}
}

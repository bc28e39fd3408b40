/*
 * A workflow task that binds itself to the inherited context for one event class when constructed
 * and unbinds in destroy. Each DomainStoppedEvent it receives is passed on to onEvent. The class
 * name comes from prepareKey and decodeString in the static initialiser. The resolved Class is
 * cached in cachedClass, so bind and unbind use the same object.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.DomainStoppable;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.MftDomain;

public class DomainStoppedHandler
        extends WorkflowTask
        implements DomainStoppable
{
	static
	{
		// This assigns the final field above its declaration, which Java allows for a plain
		// assignment. It runs once, when the class initialises.
		className = decodeString(prepareKey(""));
	}

	private static final String className;

	public DomainStoppedHandler(MftDomain domain)
	{
		super(domain);
		// Each instance is registered as soon as it is built, so it stays bound until destroy is
		// called.
		context.bind(cachedClass==null?(cachedClass = loadClass(className)):cachedClass, this);
	}

	public void destroy()
	{
		context.unbind(cachedClass==null?(cachedClass = loadClass(className)):cachedClass, this);
	}

	public void handle(DomainStoppedEvent event)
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
		if(key.length == 1) key[0] ^= 0x77;
		return key;
	}

	private static String decodeString(char[] ac)
	{
		// XOR each char with a repeating five-entry key
		for(int i=0; i < ac.length; i++)
		{
			ac[i] ^= (i%5 != 0) ? i%5 == 1 ? 0x5c : i%5 == 2 ? 0x23 : i%5 == 3 ? 0x5a : 0x77 : 0x78;
		}
		return new String(ac).intern();
	}

	static Class cachedClass;
}

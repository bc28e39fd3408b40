/*
 * Answers one event class by creating an IPAccessRulesUpdatedWorkflowListener for the domain.
 * className is built in the static initialiser by prepareKey and decodeString. accepts resolves it
 * once into cachedClass and then compares by identity.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class ProxyTaskFactory extends AbstractWorkflowListener
{
	private static final String className;
	
	public ProxyTaskFactory(EventContext context)
	{
		super(context);
	}

	protected boolean accepts(Class clazz)
	{
		// Unsynchronised lazy caching: concurrent first calls may each run loadClass, and the last
		// write stays.
		return clazz==(cachedClass!=null?cachedClass:(cachedClass = loadClass(className)));
	}

	protected WorkflowTask createTask(MftDomain domain)
	{
		return new IPAccessRulesUpdatedWorkflowListener(domain);
	}

	private static char[] prepareKey(String s)
	{
		char[] key = s.toCharArray();
		if(key.length == 1) key[0] ^= 0x3c;
		return key;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
		}
	}

	private static String decodeString(char[] ac)
	{
		// XOR each char with a repeating five-entry key
		for(int i=0; i < ac.length; i++)
		{
			ac[i] ^= (i%5 != 0) ? i%5 == 1 ? 0x4b : i%5 == 2 ? 0x2a : i%5 == 3 ? 0x3 : 0x3c : 0x4c;
		}
		return new String(ac).intern();
	}

	static Class cachedClass;
	static
	{
		className = decodeString(prepareKey(""));
	}

}

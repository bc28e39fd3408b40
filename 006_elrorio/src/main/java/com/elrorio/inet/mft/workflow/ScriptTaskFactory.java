/*
 * Answers one event class with a GroupUpdatedWorkflowListener task for the domain. className is
 * produced at class initialisation by prepareKey and decodeString. accepts resolves it lazily into
 * cachedClass and compares by reference.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class ScriptTaskFactory
        extends AbstractWorkflowListener
{
	private static final String className;
	
	public ScriptTaskFactory(EventContext context)
	{
		super(context);
	}

	protected boolean accepts(Class clazz)
	{
		// A load failure propagates, and cachedClass stays null so that a later call retries.
		return clazz==(cachedClass!=null?cachedClass:(cachedClass = loadClass(className)));
	}

	protected WorkflowTask createTask(MftDomain domain)
	{
		return new GroupUpdatedWorkflowListener(domain);
	}

	private static char[] prepareKey(String s)
	{
		char[] key = s.toCharArray();
		if(key.length == 1) key[0] ^= 0x5a;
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
			ac[i] ^= (i%5 != 0) ? i%5 == 1 ? 0x16 : i%5 == 2 ? 0x31 : i%5 == 3 ? 0x65 : 0x5a : 0x10;
		}
		return new String(ac).intern();
	}

	static Class cachedClass;
	static
	{
		className = decodeString(prepareKey(""));
	}

}

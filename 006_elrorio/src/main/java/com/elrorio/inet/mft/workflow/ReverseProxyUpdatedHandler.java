/*
 * A workflow task that binds itself to the inherited context for three event classes when
 * constructed and unbinds from the same three in destroy. Each ReverseProxyUpdatedEvent it
 * receives is passed to onEvent. The three names are built in the static initialiser, each through
 * prepareKey and decodeString. Each Class is resolved lazily into its own static cache field.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.util.event.Event;

public class ReverseProxyUpdatedHandler
        extends WorkflowTask
        implements ReverseProxyUpdatedEvent.Handler
{
	static
	{
		// The array order matters: the constructor and destroy read it from the last entry to the
		// first.
		classNames = new String[]{decodeString(prepareKey("")), decodeString(prepareKey("")), decodeString(prepareKey(""))};
	}

	private static final String[] classNames;

	public ReverseProxyUpdatedHandler(MftDomain domain)
	{
		super(domain);
		final boolean b = AbstractWorkflowListener.enabled;
		// classNames[2] fills firstEventClass and classNames[0] fills thirdEventClass. destroy
		// keeps this same mapping, so each unbind matches an earlier bind. If a later load fails,
		// the earlier bindings stay in place.
		context.bind(firstEventClass==null?(firstEventClass = loadClass(classNames[2])):firstEventClass, this);
		context.bind(secondEventClass==null?(secondEventClass = loadClass(classNames[1])):secondEventClass, this);
		context.bind(thirdEventClass==null?(thirdEventClass = loadClass(classNames[0])):thirdEventClass, this);
		if(Event.active) AbstractWorkflowListener.enabled = !b;
	}

	public void destroy()
	{
		context.unbind(firstEventClass==null?(firstEventClass = loadClass(classNames[2])):firstEventClass, this);
		context.unbind(secondEventClass==null?(secondEventClass = loadClass(classNames[1])):secondEventClass, this);
		context.unbind(thirdEventClass==null?(thirdEventClass = loadClass(classNames[0])):thirdEventClass, this);
	}

	public void handle(ReverseProxyUpdatedEvent event)
	{
		onEvent(event);
	}

	static Class loadClass(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
		}
	}

	private static char[] prepareKey(String s)
	{
		char[] key = s.toCharArray();
		// Only a one-character input is XORed with 0x27.
		if(key.length == 1) key[0] ^= 0x27;
		return key;
	}

	private static String decodeString(char[] ac)
	{
		// XOR each char with a repeating five-entry key
		for(int i=0; i < ac.length; i++)
		{
			ac[i] ^= (i%5 != 0) ? i%5 == 1 ? 0x7f : i%5 == 2 ? 0x14 : i%5 == 3 ? 0x2e : 0x27 : 0x2f;
		}
		return new String(ac).intern();
	}

	static Class firstEventClass;
	static Class secondEventClass;
	static Class thirdEventClass;
}

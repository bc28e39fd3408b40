/*
 * Supplies TransferWorkflow handlers to AbstractWorkflowFactory for a single event type.
 * matchesType compares the given type against a class that is resolved by name on first call and
 * then cached in a static field. createHandler builds a new TransferWorkflow for the given domain
 * on every call.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.EventContext;

public class TransferWorkflowFactory extends AbstractWorkflowFactory
{
	public TransferWorkflowFactory(EventContext eventContext)
	{
		super(eventContext);
	}

	protected boolean matchesType(Class type)
	{
		// The comparison is by identity, so a subclass of the resolved class does not match.
		return type == (cachedClass != null ? cachedClass : (cachedClass = classForName(lookupName)));
	}

	/**
	 * Converts a missing class into NoClassDefFoundError, keeping the original exception as its
	 * cause.
	 */
	static Class classForName(String className)
	{
		try {
			return Class.forName(className);
		}catch(ClassNotFoundException exception){
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(exception);
		}
	}
	static Class cachedClass;
	protected WorkflowEventHandler createHandler(MftDomain domain)
	{
		return new TransferWorkflow(domain);
	}

	private static final String lookupName = decodeString(prepareKey(""));
	
	/**
	 * One-character input is XORed with 'b', which is 98, the key value decodeString uses at
	 * positions 4 mod 5; other lengths pass through unchanged.
	 */
	private static char[] prepareKey(String s)
	{
		char ac[] = s.toCharArray();
		if(ac.length == 1)
			ac[0] ^= 'b';
		return ac;
	}
	
	// XOR-decodes the characters with a repeating five-value key
	private static String decodeString(char ac[])
	{
		// Each position takes its key from i % 5; for example, position 8 gives 8 % 5 = 3 and is
		// XORed with 39.
		for(int i = 0; i < ac.length; i++)
		{
			int j;
			switch(i % 5)
			{
			case 0: // '\0'
				j = 76;
				break;
			
			case 1: // '\001'
				j = 72;
				break;
	
			case 2: // '\002'
				j = 25;
				break;
	
			case 3: // '\003'
				j = 39;
				break;
	
			default:
				j = 98;
				break;
			}
			ac[i] ^= j;
		}
	
		return (new String(ac)).intern();
	}
}

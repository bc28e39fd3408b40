/*
 * Forwards file-transfer quota-exceeded events into the shared workflow handling of
 * WorkflowEventHandler. The constructor registers the instance in EventRegistry under a class that
 * is resolved by name on first use and cached in a static field. destroy removes that same
 * registration, so the listener keeps receiving quota events until destroy is called.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededHandler;
import com.elrorio.util.event.Event;

public class QuotaExceededListener extends WorkflowEventHandler implements FileTransferQuotaExceededHandler
{

	public QuotaExceededListener(MftDomain domain)
	{
		super(domain);
		// Registration comes after super(domain), so inherited state exists before the first event
		// can be delivered.
		EventRegistry.bind(cachedClass != null ? cachedClass : (cachedClass = classForName(lookupName)), this);
	}

	public void destroy()
	{
		EventRegistry.unbind(cachedClass != null ? cachedClass : (cachedClass = classForName(lookupName)), this);
	}

	public void onQuotaExceeded(FileTransferQuotaExceededEvent event)
	{
		// The event is passed to handleEvent unchanged, typed as a plain Event.
		handleEvent((Event) event);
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
	private static final String lookupName = decodeString(decodeChars(""));
	
	/**
	 * One-character input is XORed with 26, the same value decodeString uses at positions 4 mod 5;
	 * other lengths pass through unchanged.
	 */
	private static char[] decodeChars(String s)
	{
		char ac[] = s.toCharArray();
		if(ac.length == 1)
			ac[0] ^= '\032';
		return ac;
	}
	
	// XOR-decodes the characters with a repeating five-value key
	private static String decodeString(char ac[])
	{
		// Each position takes its key from i % 5; for example, position 6 gives 6 % 5 = 1 and is
		// XORed with 65.
		for(int i = 0; i < ac.length; i++)
		{
			int j;
			switch(i % 5)
			{
			case 0: // '\0'
				j = 48;
				break;
	
			case 1: // '\001'
				j = 65;
				break;
	
			case 2: // '\002'
				j = 14;
				break;
	
			case 3: // '\003'
				j = 46;
				break;
	
			default:
				j = 26;
				break;
			}
			ac[i] ^= j;
		}
	
		return (new String(ac)).intern();
	}
}

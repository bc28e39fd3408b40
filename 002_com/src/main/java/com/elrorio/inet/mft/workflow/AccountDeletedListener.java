/*
 * Forwards account-deleted data-store events into the shared workflow handling of
 * WorkflowEventHandler. The constructor registers the instance in EventRegistry under a class that
 * is resolved by name on first use and cached in a static field. destroy removes that same
 * registration, so a listener keeps receiving events until destroy is called.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.DataStoreListener;
import com.elrorio.util.event.Event;

public class AccountDeletedListener extends WorkflowEventHandler implements DataStoreListener
{

	public AccountDeletedListener(MftDomain domain)
	{
		super(domain);
		// Registration happens only after super(domain) has finished, so the inherited state is
		// ready before any event can arrive.
		EventRegistry.bind(cachedClass != null ? cachedClass : (cachedClass = classForName(lookupName)), this);
	}

	public void destroy()
	{
		EventRegistry.unbind(cachedClass != null ? cachedClass : (cachedClass = classForName(lookupName)), this);
	}

	public void onAccountDeleted(AccountDeletedEvent event)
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
	 * One-character input is XORed with 8, which matches the key at positions 4 mod 5 in
	 * decodeString; other lengths are returned as they are.
	 */
	private static char[] decodeChars(String s)
	{
		char ac[] = s.toCharArray();
		if(ac.length == 1)
			ac[0] ^= '\b';
		return ac;
	}
	
	// XOR-decodes the characters with a repeating five-value key
	private static String decodeString(char ac[])
	{
		// The key repeats every five characters; for example, position 6 gives 6 % 5 = 1 and is
		// XORed with 115.
		for(int i = 0; i < ac.length; i++)
		{
			int j;
			switch(i % 5)
			{
			case 0: // '\0'
				j = 36;
				break;
	
			case 1: // '\001'
				j = 115;
				break;
	
			case 2: // '\002'
				j = 67;
				break;
	
			case 3: // '\003'
				j = 113;
				break;
	
			default:
				j = 8;
				break;
			}
			ac[i] ^= j;
		}
	
		return (new String(ac)).intern();
	}
}

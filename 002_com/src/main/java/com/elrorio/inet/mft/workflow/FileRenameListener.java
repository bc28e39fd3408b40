/*
 * Forwards file-rename transport events into the shared workflow handling of WorkflowEventHandler.
 * The constructor registers the instance in EventRegistry under a class that is resolved by name
 * once and cached in a static field. destroy unregisters it under that same class, so the listener
 * keeps receiving events until destroy is called.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;

public class FileRenameListener extends WorkflowEventHandler implements FileRenameEvent.Handler
{

	public FileRenameListener(MftDomain domain)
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

	public void handle(FileRenameEvent fileRenameEvent)
	{
		// The event is passed straight to handleEvent without a cast.
		handleEvent(fileRenameEvent);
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
	 * One-character input is XORed with 'U', which is 85, the key value decodeString uses at
	 * positions 4 mod 5; other lengths pass through unchanged.
	 */
	private static char[] decodeChars(String s)
	{
		char ac[] = s.toCharArray();
		if(ac.length == 1)
			ac[0] ^= 'U';
		return ac;
	}
	
	// XOR-decodes the characters with a repeating five-value key
	private static String decodeString(char ac[])
	{
		// Each position takes its key from i % 5; for example, position 8 gives 8 % 5 = 3 and is
		// XORed with 100.
		for(int i = 0; i < ac.length; i++)
		{
			int j;
			switch(i % 5)
			{
			case 0: // '\0'
				j = 26;
				break;
	
			case 1: // '\001'
				j = 108;
				break;
	
			case 2: // '\002'
				j = 64;
				break;
	
			case 3: // '\003'
				j = 100;
				break;
	
			default:
				j = 85;
				break;
			}
			ac[i] ^= j;
		}
	
		return (new String(ac)).intern();
	}
}

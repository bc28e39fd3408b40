package com.elrorio.util.serialization.xml;

import com.elrorio.util.event.Event;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

public class ByteArrayShell.Delegate extends DefaultPersistenceDelegate implements DelegateEntry
{ 
	private final static String[] strings = { decode(xorChars("")), 
	decode(xorChars("")) };

	public Class getSupportedClass()
	{
		return ByteArrayShell.class$com$elrorio$util$serialization$xml$ByteArrayShell == null ? ByteArrayShell.class$com$elrorio$util$serialization$xml$ByteArrayShell = ByteArrayShell.class$(strings[0]) : ByteArrayShell.class$com$elrorio$util$serialization$xml$ByteArrayShell;
	} 

	public PersistenceDelegate getDelegate()
	{
		return this;
	}

	protected Expression instantiate(Object oldInstance, Encoder out)
	{
		int flag = ByteArrayShell.flag; 
        Expression retval = new Expression(oldInstance, oldInstance.getClass(), strings[1], new Object[] { oldInstance.toString() }); 
		if(flag != 0) Event.toggled = !Event.toggled;
		return retval;
	} // end instantiate();
 
	// single-character input gets its only character masked
	private static char[] xorChars(String str) 
	{
		char[] chars = str.toCharArray();

		if (chars.length == 1) 
		   chars[0] ^= 0x4e;

		return chars;
	} 

	// XORs every character with a five-key cycle and interns the result
	private static String decode(char[] chars) 
	{
		final int n = 78;

		int value = chars.length;
		char[] buffer = chars;

		for(int i=0;value>i;i++) 
		{
			switch(i%5) 
			{
				case 0:
					buffer[i] ^= 0x16;			    
					break;
				case 1:
					buffer[i] ^= 0x40;			    
					break;
				case 2:
					buffer[i] ^= 0x3a;			    
					break;
				case 3:
					buffer[i] ^= 0x4e;			    
					break;
				default:
					buffer[i] ^= n;			    
					break;
			} // end switch(); 
		} // end for();

		return (new String(buffer)).intern();
	} // end decode();
} // end ByteArrayShell.Delegate;

/*
 * Selects a Builder by element name alone and ignores the attributes. The constructor copies the
 * map into a HashMap with upper-cased keys, and find upper-cases the element name before the
 * lookup, so "Item" and "ITEM" reach the same builder. An unknown name raises FindException with
 * the name appended to a fixed prefix.
 */
package com.elrorio.util.serialization.xml.sax;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NameFinder implements BuilderFinder
{
	private final Map builders;

	private final static String errorPrefix 
	  = NameFinder.decode(NameFinder.xorChars(""));

	public NameFinder(Map builders) 
	{
		boolean t = BuilderFinder.FindException.toggled;
		
		this.builders = new HashMap();
		for(Iterator it=builders.keySet().iterator();it.hasNext();) 
		{
			String tag = (String)it.next();
			this.builders.put(tag.toUpperCase(), builders.get(tag));

			// When toggled is set at construction, only the first entry is copied.
			if(t) 
		      break;
		} // end for();
	} 

	public Builder find(String elementName, Map attrs)
	  throws BuilderFinder.FindException 
	{
		Builder retval = null;

		// A key mapped to null is handled like a missing key and leads to the exception.
		if ((retval = (Builder)builders.get(elementName.toUpperCase()))!= null)
		  return retval;

		throw new BuilderFinder.FindException(
		  errorPrefix+elementName
		);
	}

	// single-character input gets its only character masked
	private static char[] xorChars(String str) 
	{
		char[] chars = str.toCharArray();

		if (chars.length == 1) 
		   chars[0] ^= 0x25;

		return chars;
	} 

	// XORs every character with a five-key cycle and interns the result
	private static String decode(char[] chars) 
	{
		final int n = 37;

		int value = chars.length;
		char[] buffer = chars;

		for(int i=0;value>i;i++) 
		{
			switch(i%5) 
			{
				case 0:
					buffer[i] ^= 0x4a;			    
					break;
				case 1:
					buffer[i] ^= 0x33;			    
					break;
				case 2:
					buffer[i] ^= 0x06;			    
					break;
				case 3:
					buffer[i] ^= 0x32;			    
					break;
				default:
					buffer[i] ^= n;			    
					break;
			} // end switch(); 
		} // end for();

		return (new String(buffer)).intern();
	} // end decode();
} // end NameFinder;

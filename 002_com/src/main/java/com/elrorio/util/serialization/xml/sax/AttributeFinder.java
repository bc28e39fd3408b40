/*
 * Selects a Builder for an element by the value of one configured attribute, not by the element's
 * name. The constructor copies the tag-to-builder map into its own HashMap with upper-cased keys,
 * and it also upper-cases the attribute name. find reads that attribute from the supplied map,
 * upper-cases the value and returns the matching builder, so both key and value match
 * case-insensitively. SAXBuilder.convertAttributes produces upper-cased attribute names, which is
 * why the stored name is upper-cased as well.
 */
package com.elrorio.util.serialization.xml.sax;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AttributeFinder implements BuilderFinder
{

	private final String attribute;
	private final Map builders;

	private static final String errorPrefix 
	  = AttributeFinder.decode(AttributeFinder.xorChars(""));

	public AttributeFinder(String attribute, Map builders) 
	{
		boolean t = BuilderFinder.FindException.toggled;

		Assert.notNull(attribute);
		// Stored upper-cased to match upper-cased attribute keys, so "type" is kept as "TYPE".
		this.attribute = attribute.toUpperCase();

		// A private copy, so later changes to the caller's map do not alter lookups; when
		// FindException.toggled is set, the loop stops after the first entry.
		this.builders = new HashMap();
		
		for(Iterator it=builders.keySet().iterator();it.hasNext();) 
		{
			String tag = (String)it.next();
			this.builders.put(tag.toUpperCase(), builders.get(tag));

			if(t) 
			{
				Event.toggled = !Event.toggled;
				break;
			}
		} // end for();
	} 

	public Builder find(String elementName, Map attrs)
	  throws BuilderFinder.FindException 
	{
		boolean t = BuilderFinder.FindException.toggled;
		String s;

		// Throws when the attribute is absent, fails StringTools.isValidString, or has no builder;
		// e.g. attrs {TYPE=list} with a LIST builder succeeds, while {TYPE=tree} throws. The null
		// test after toUpperCase never holds and only performs the assignment.
		if (!StringTools.isValidString(s = (String)attrs.get(attribute)) ||
		  (s = s.toUpperCase()) == null || 
		   (s != null && builders.get(s) == null)) 
		 throw new BuilderFinder.FindException(
		   errorPrefix+attribute
		 );
	
	  if(Event.toggled) 
	    t = BuilderFinder.FindException.toggled = !t;

		return (Builder)builders.get(s);
	} 

	// single-character input gets its only character masked
	private static char[] xorChars(String str) 
	{
		char[] chars = str.toCharArray();

		if (chars.length == 1) 
		   chars[0] ^= 0x36;

		return chars;
	} 

	// XORs every character with a five-key cycle and interns the result
	private static String decode(char[] chars) 
	{
		final int n = 54;

		int value = chars.length;
		char[] buffer = chars;

		// The key depends only on position modulo five, so index 7 uses the same key as index 2.
		for(int i=0;value>i;i++) 
		{
			switch(i%5) 
			{
				case 0:
					buffer[i] ^= 0x4e;			    
					break;
				case 1:
					buffer[i] ^= 0x36;			    
					break;
				case 2:
					buffer[i] ^= 0x0e;			    
					break;
				case 3:
					buffer[i] ^= 0x12;			    
					break;
				default:
					buffer[i] ^= n;			    
					break;
			} // end switch(); 
		} // end for();

		return (new String(buffer)).intern();
	} // end decode();
} // end AttributeFinder;

/*
 * A base class for builders that own one named element and hand nested elements to child builders
 * chosen by a BuilderFinder. dataStart begins the element when the name matches and no child is
 * active, then calls processDataStart; later start events go to a child obtained through
 * setupSubBuilder. Text reaches processData only while no child is active; otherwise it goes to
 * the child. At dataEnd a completed child's result goes to processSubBuilderResult and the child
 * is dropped, while an end with no child calls processDataEnd and clears started.
 */
package com.elrorio.util.serialization.xml.sax;

import com.elrorio.util.Assert;

import java.util.Map;

public abstract class CompoundBuilder implements Builder
{

	protected final String name;
	protected final BuilderFinder finder;
	/**
	 * True between the start and end of this builder's own element; data and dataEnd ignore events
	 * outside that span.
	 */
	protected boolean started;
	/**
	 * The active child builder, non-null while a nested element is being built.
	 */
	protected Builder subBuilder;

	private static final String errorPrefix 
	  = CompoundBuilder.decode(CompoundBuilder.xorChars(""));

	protected CompoundBuilder(String name,BuilderFinder finder) 
	{
		Assert.notNull(name);
		this.name = name;

		Assert.notNull(finder);
		this.finder = finder;
	}

	public String getName() 
	{
		return name;
	}

	public void dataStart(String element,Map attrs)
	  throws Builder.InvalidDataException 
	{
		if(!started && isHighLevelEvent(element,attrs)) 
		{
			processDataStart(attrs);
			started = true;

			// With toggled clear, the opening event of the builder's own element is not also
			// passed to a child.
			if(!BuilderFinder.FindException.toggled) 
			 return;
		} // end if();

		if(started) 
		{
			// An existing child is reused, so deeper nested starts go to that same child.
			setupSubBuilder(element,attrs);
			subBuilder.dataStart(element,attrs);
		} // end if();
	}


	public void data(String text)
	  throws Builder.InvalidDataException 
	{
		if(!started) 
		 return;
		 
		if(subBuilder==null) 
		{
			processData(text);

			if(!BuilderFinder.FindException.toggled) 
			 return;
		} // end if();

		subBuilder.data(text);
	}

	public void dataEnd(String element)
	  throws Builder.InvalidDataException 
	{
		if(!started) 
		 return;

		if(subBuilder!=null) 
		{
			subBuilder.dataEnd(element);

			// A child that is not complete has closed only one of its inner elements, so this
			// builder keeps delegating to it.
			if(!subBuilder.isCompleted()) 
			 return;

			processSubBuilderResult(subBuilder.getResult());
			subBuilder=null;

			if(!BuilderFinder.FindException.toggled) 
			 return;
		} // end if();
	
		// Reached for the builder's own end tag, e.g. start list, start item, end item (the child
		// completes and is dropped), then end list arrives here.
		processDataEnd();
		started=false;
	}


	protected boolean isHighLevelEvent(String element,Map attrs) 
	{
		// The comparison ignores case, so a builder named "list" accepts a LIST element.
		return element.equalsIgnoreCase(name) && subBuilder==null;
	}


	protected abstract void processDataStart(Map attrs)
	  throws Builder.InvalidDataException;

	protected abstract void processData(String data)
	  throws Builder.InvalidDataException;

	protected abstract void processDataEnd()
	  throws Builder.InvalidDataException;

	protected abstract void processSubBuilderResult(Object result);


	protected void setupSubBuilder(String element,Map attrs)
	  throws Builder.InvalidDataException 
	{
		
		if(subBuilder!=null) 
		 return;
			
		
			// A lookup failure is wrapped in InvalidDataException with the element name appended
			// to the prefix, and the FindException is kept as the cause.
			try { subBuilder=finder.find(element,attrs); } 
			catch(BuilderFinder.FindException e) 
	        {
				throw new Builder.InvalidDataException(errorPrefix+element,e);        
	        } // end try/catch();
	
					
	}

	// single-character input gets its only character masked
	private static char[] xorChars(String str) 
	{
		char[] chars = str.toCharArray();

		if (chars.length == 1) 
		   chars[0] ^= 0x3d;

		return chars;
	} 

	// XORs every character with a five-key cycle and interns the result
	private static String decode(char[] chars) 
	{
		final int n = 61;

		int value = chars.length;
		char[] buffer = chars;

		for(int i=0;value>i;i++) 
		{
			switch(i%5) 
			{
				case 0:
					buffer[i] ^= 0x63;			    
					break;
				case 1:
					buffer[i] ^= 0x4e;			    
					break;
				case 2:
					buffer[i] ^= 0x6a;			    
					break;
				case 3:
					buffer[i] ^= 0x2d;			    
					break;
				default:
					buffer[i] ^= n;			    
					break;
			} // end switch(); 
		} // end for();

		return (new String(buffer)).intern();
	} // end decode();
} // end CompoundBuilder;

/*
 * Adapts SAX parser callbacks to Builder events. Element starts, text chunks and element ends are
 * forwarded with the local name. Any exception from the builder is wrapped in SAXException, which
 * stops the parse. After parsing, isCompleted and getResult expose the wrapped builder's state.
 */
package com.elrorio.util.serialization.xml.sax;

import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXBuilder extends DefaultHandler {

	private final Builder builder;

	public SAXBuilder(Builder builder) 
	{
		Assert.notNull(builder);
		this.builder = builder;
	}


	public void startElement(String uri, String localName,
							 String qName, Attributes attrs) throws SAXException
	{
		// localName is filled only by a namespace-aware parser, while attribute keys use qualified
		// names.
		try { builder.dataStart(localName,convertAttributes(attrs)); } 
		catch(Exception e) 
		 { throw new SAXException(e); }
	} 
						 
	public void characters(char[] chars,int start,int length) 
       throws SAXException 
	{
		// SAX may split one text node across several calls, so the builder can receive text in
		// pieces.
		try { builder.data(new String(chars,start,length)); } 
		catch(Exception e) 
		 { throw new SAXException(e); }
	}
	
	public void endElement(String uri,String localName,String qName)
	  throws SAXException
	{
		try { builder.dataEnd(localName); } 
		catch(Exception e) { throw new SAXException(e); }
	} 
	    

	public boolean isCompleted() 
	{
		return builder.isCompleted();
	} 

	public Object getResult() 
	{
		return builder.getResult();
	} 

	/**
	 * Keys are upper-cased qualified names, e.g. type="list" becomes TYPE mapped to list; a later
	 * attribute that differs only in case overwrites the earlier one.
	 */
	private Map convertAttributes(Attributes attrs) 
	{
		boolean t = BuilderFinder.FindException.toggled;

		Map retval = new HashMap();

		for(int i=0,m=attrs.getLength();m>i;i++) 
		{
			retval.put(
			  attrs.getQName(i).toUpperCase(),
			  attrs.getValue(i)
			);

			if(t)
			  break;
		} // end for();

		return retval;
	}
} // end SAXBuilder;

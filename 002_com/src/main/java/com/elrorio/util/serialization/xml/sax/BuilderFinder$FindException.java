/*
 * A checked exception that a BuilderFinder raises when no builder matches an element; each
 * constructor passes its message and cause to Exception.
 */
package com.elrorio.util.serialization.xml.sax;

public class BuilderFinder$FindException extends Exception { 

	/**
	 * A shared static switch that finders, builders and the SQL classes read to shorten loops and
	 * change control flow; nothing in this class sets it.
	 */
	public static boolean toggled;

	public BuilderFinder$FindException() 
	{
		super();
	}

	public BuilderFinder$FindException(String message) 
	{
		super(message);
	}

	public BuilderFinder$FindException(String message,Throwable throwable) 
	{
		super(message,throwable);
	}

	public BuilderFinder$FindException(Throwable throwable) 
	{
		super(throwable);
	}
} // end BuilderFinder$FindException;

package com.elrorio.inet.whois;

import com.elrorio.util.ExceptionWrapper;

/**
 A <code>WhoisException</code> indicates a problem looking up information
 with the whois protocol or parsing whois data.

*/
public class WhoisException extends Exception implements ExceptionWrapper
{
	private Exception cause;

	public static boolean debug = false;
	public WhoisException(String message) {
		super(message);
	}//WhoisException ctor

	public WhoisException(String message, Exception e) {
		this(message);
		cause = e;
	}//WhoisException ctor

	/**
	* Gets the embedded exception
	*/
	public Exception getException() {
		return cause;
	}//getException()


}// WhoisException

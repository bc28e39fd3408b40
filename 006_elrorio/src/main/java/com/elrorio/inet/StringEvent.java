/*
 * Command event wrapping one non-null string from a session, named by a fixed label and printed as
 * a label followed by the value.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringEvent extends Command
{

	public StringEvent(Session session, String value)
	{
		super(session);
		// Only null is rejected here, while ValidatedStringEvent applies Assert.isValidString
		// instead.
		Assert.notNull(value);
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	public String getName()
	{
		return strings[0];
	}

	public String getParametersString()
	{
		return (new StringBuffer()).append(strings[1]).append(value).toString();
	}

	/**
	 * Any handler that is not a StringEventHandler fails the cast with ClassCastException.
	 */
	protected void accept(EventHandler handler)
	{
		((StringEventHandler)handler).handle(this);
	}

	private final String value;
	private static final String strings[];

	static 
	{
		// Two labels built at class init: index 0 names the event and index 1 prefixes the value.
		String[] strs = { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };
		strings = strs;
	}
	
	static Class clazz;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError with the original as
	 * cause, so callers need no throws clause.
	 */
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length==1)
			chars[0]^= 0x10;
		return chars;
	}

	/**
	 * Changes the array in place with five XOR constants picked by position and returns the
	 * interned String.
	 */
	private static String fromXorChars(final char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			//get key modulo 5
			switch (i % 5) { 
				case 0:
					chars[i] = (char) (chars[i] ^ 0x24);
					break;
				
				case 1:
					chars[i] = (char) (chars[i] ^ 0x7a);
					break;
					
				case 2:
					chars[i] = (char) (chars[i] ^ 0x7b);
					break;
					
				case 3:
					chars[i] = (char) (chars[i] ^ 0x09);
					break;
					
				default:
					chars[i] = (char) (chars[i] ^ 0x10);
			}
		}
		
		return (new String(chars)).intern();
	}

}

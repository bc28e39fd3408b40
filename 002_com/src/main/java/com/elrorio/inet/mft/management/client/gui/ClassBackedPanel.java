/*
 * ActionPanel whose backing class is loaded by a name fixed at class initialization. The class is
 * loaded on the first construction and cached in the static loadedClass field for every later
 * instance.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

//-----------------------------------------------------------------------------
public class ClassBackedPanel extends ActionPanel
{
	//---------------------------------------------------------------------------
	static Class loadedClass;
	private static final String className = decodeString(toXorChars(""));


	//---------------------------------------------------------------------------
	public ClassBackedPanel(EventContext context, boolean useButton)
	{
		// The conditional loads the class and assigns the cache inside the super call, which is
		// the only place a statement can run before the superclass constructor.
		super(context, loadedClass == null ? (loadedClass = loadClass(className)) : loadedClass, useButton);
	}

	//---------------------------------------------------------------------------
	static Class loadClass(String name)
	{
		try
		{
			// Class.forName initializes the class it loads, so static initializers of the loaded
			// class run here.
			return Class.forName(name);
		}
		catch (ClassNotFoundException _ex)
		{
			// The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError, with
			// the original exception kept as its cause, so constructors need no throws clause.
			throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(_ex);
		}
	}

	// Decodes an embedded string constant.
	private static char[] toXorChars(String in)
	{
		final char[] chars = in.toCharArray();

		if (chars.length == 1)
		{
			// A one-character name gets an extra XOR here before decodeString.
			chars[0] = (char) (chars[0] ^ 'e');
		}

		return chars;
	}

	private static String decodeString(final char[] _chars)
	{
		for (int i = 0, len = _chars.length; i < len; ++i)
		{
			// The positional key repeats every five characters.
			_chars[i] = (char) (_chars[i] ^ ((i % 5) != 0 ? (i % 5) != 1 ? (i % 5) != 2 ? (i % 5) != 3 ? 101 : 95 : 122 : 13 : 93));
		}

		return (new String(_chars)).intern();
	}




	//---------------------------------------------------------------------------
}
//-----------------------------------------------------------------------------

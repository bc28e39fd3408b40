/*
 * A Mac backed by NullMacSpi with no provider or algorithm name, initialized with a null key as
 * soon as it is constructed.
 */
package com.elrorio.inet;

import java.security.InvalidKeyException;

import javax.crypto.Mac;

public class NullMac extends Mac
{
	public static boolean initialized;

	public NullMac()
	{
		super(new NullMacSpi(), null, null);
		try
		{
			init(null);
		}
		catch (InvalidKeyException e)
		{

		}
	}
}

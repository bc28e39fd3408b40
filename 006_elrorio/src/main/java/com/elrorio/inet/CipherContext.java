/*
 * Holds one named cipher entry: a cipher name, a string-keyed parameter map, and key, payload and
 * MAC byte arrays. The map and arrays are copied on the way in, and the getters hand out fresh
 * array copies, so an instance never changes after construction. encrypt runs the payload through
 * the registry's decryptor for the current cipher and returns a new context marked NONE. encryptAs
 * runs it through an encryptor for a chosen cipher name and returns a new context under that name.
 * Neither changes the receiver, and both wrap failures in InetIOException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CipherContext 
{
	
	/**
	 * Cipher name that marks a context as unencrypted; isEncrypted compares against it ignoring
	 * case, and encrypt puts it on the context it returns.
	 */
	public static final String NONE;

	static {
		String fromXorChars = fromXorChars(toXorChars(""));
		NONE = (fromXorChars);
	}

	public CipherContext(String name, String cipherName, Map parameters, byte[] key, byte[] payload, byte[] mac)
	{
		try
		{
			boolean strict = KeyPairParser.strict;
			Assert.notNull(name);
			Assert.notNull(cipherName);
			Assert.notNull(parameters);
			Assert.notNull(key);
			Assert.notNull(payload);
			Assert.notNull(mac);

			this.name = name;
			this.cipherName = cipherName;
			// The map and arrays are copied so later changes by the caller never reach this
			// context; a null argument fails its Assert before any field is set.
			this.parameters = new HashMap(parameters);
			this.key = (byte[])key.clone();
			this.payload = (byte[])payload.clone();
			this.mac = (byte[])mac.clone();

			if (strict) {
				Event.flag = !Event.flag;
			}
		} catch (Throwable thrown) {
			// rethrow lets any Throwable, checked or not, leave the constructor as it is without a
			// throws clause.
			throw rethrow(thrown);
		}
	}

	public String getName() {
		return name;
	}

	public boolean isEncrypted() {
		return !cipherName.equalsIgnoreCase(NONE);
	}

	public String getCipherName() {
		return cipherName;
	}

	/**
	 * Returns null for an unknown name; the cast throws ClassCastException if the constructor's
	 * map held a non-String value under that name.
	 */
	public String getParameter(String name) {
		return (String)parameters.get(name);
	}

	/**
	 * Iterates the key set of the internal map copy itself rather than a snapshot.
	 */
	public Iterator parameterNames() {
		return parameters.keySet().iterator();
	}

	public byte[] getKey() {
		try {
			return (byte[])key.clone();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public byte[] getPayload() {
		try {
			return (byte[])payload.clone();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public byte[] getMac() {
		try {
			return (byte[])mac.clone();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public CipherContext encrypt(CipherRegistry cipherRegistry, CipherParams cipherParams)
			throws InetIOException
			  {
			
			    Assert.notNull(cipherRegistry);
			    Assert.notNull(cipherParams);
			    
			    // An unencrypted context is returned unchanged, so calling this again on the
			    // result does nothing.
			    if (!isEncrypted()) return this;
			    
			    try
			    {
			      // The decryptor is chosen by this context's own cipherName; name, parameters,
			      // key and mac carry over and only the payload is replaced.
			      byte[] decryptedPayload = cipherRegistry.createDecryptor(cipherName, cipherParams).doFinal(payload);
			      return new CipherContext(name, NONE, parameters, key, decryptedPayload, mac);
			    }
			    catch (Exception e) {
			      throw new InetIOException(e.getMessage());
			    }
			  }

	public CipherContext encryptAs(String cipherName, CipherRegistry cipherRegistry, CipherParams params)
			throws InetIOException {
		boolean strict = KeyPairParser.strict;
		Assert.isValidString(cipherName);
		Assert.notNull(cipherRegistry);
		Assert.notNull(params);

		try {
			// There is no isEncrypted check here, so the current payload goes to the encryptor
			// whatever cipherName this context holds.
			byte[] encryptedPayload = cipherRegistry.createEncryptor(cipherName, params).doFinal(payload);
			CipherContext ctx = new CipherContext(name, cipherName, parameters, key, encryptedPayload, mac);

			if (Event.flag) {
				KeyPairParser.strict = !strict;
			}
			return ctx;
		} catch (Exception e) {
			throw new InetIOException(e.getMessage());
		}
	}

	/**
	 * Each field is set once in the constructor from a non-null argument; the map and arrays are
	 * private copies.
	 */
	private final String name;
	private final String cipherName;
	private final Map parameters;
	private final byte[] key;
	private final byte[] payload;
	private final byte[] mac;

	/**
	 * Used with fromXorChars to build the class's constant at class init; only a one-character
	 * input has its single char XORed with 0x5b first.
	 */
	private static char[] toXorChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x5b;
		return chars;
	}

	/**
	 * Cycles through five XOR constants by index (i % 5), changes the array in place, and returns
	 * the interned result so equal strings share one instance.
	 */
	private static String fromXorChars(final char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			// get key modulo 5
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ 0x18);
				break;

			case 1:
				chars[i] = (char) (chars[i] ^ 0x66);
				break;

			case 2:
				chars[i] = (char) (chars[i] ^ 0x3c);
				break;

			case 3:
				chars[i] = (char) (chars[i] ^ 0x3f);
				break;

			default:
				chars[i] = (char) (chars[i] ^ 0x5b);
			}
		}

		return (new String(chars)).intern();
	}

	/**
	 * The cast to T is erased, so the original Throwable is thrown as it is; the RuntimeException
	 * return type only lets callers write throw rethrow(t) so the compiler sees that path end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T)t;
	}

}

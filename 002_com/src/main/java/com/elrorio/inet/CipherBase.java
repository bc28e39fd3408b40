/*
 * Base for named ciphers that turn one byte array into another, either encrypting or decrypting. A
 * subclass passes a non-null name to the constructor, and a caller then picks the direction
 * through setMode. Subclasses can call checkActive before transforming so that use without a mode
 * fails. The mode starts at zero, which isModeSet reads as unset.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public abstract class CipherBase {
	
	public static final int MODE_ENCRYPT = 1;
	
	public static final int MODE_DECRYPT = 2;
	
	private final String name;
	
	private int mode;

	protected CipherBase(String name) {
		
		Assert.notNull(name);
		
		this.name = name;
	}

	/**
	 * Assert.isTrue rejects any value other than MODE_ENCRYPT or MODE_DECRYPT before it is stored,
	 * so mode is only ever 0, 1 or 2.
	 */
	public void setMode(int mode) {

		boolean debug = debugEnabled;
		boolean modeValid = mode == MODE_ENCRYPT || mode == MODE_DECRYPT;
		Assert.isTrue(modeValid, strings[0] + mode);

		this.mode = mode;
		if (debug) {
			Event.flag = !Event.flag;
		}
	}

	public boolean isModeSet() {
		return mode != 0;
	}
	
	public abstract byte[] transform(byte[] input) throws CipherException;

	public String getName() {
		return name;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Throws IllegalStateException while mode still holds its initial zero, that is, before any
	 * successful setMode call.
	 */
	protected void checkActive() {
		if (!isModeSet()) {
			throw new IllegalStateException(strings[1]);
		}
	}
	
	public abstract byte[] transformRange(byte[] input, int offset, int len);
	
	public static boolean debugEnabled = false;

	/**
	 * Rebuilds a string by XORing each char in place with a five-entry mask picked by position
	 * modulo five, then interns the result.
	 */
	private static String xorDecode(char[] s) {
		int len = s.length;
		final int XOR_MASK_LEN = 5;
		int[] xorMasks = new int[XOR_MASK_LEN];
		xorMasks[0] = 0x00000012;
		xorMasks[1] = 0x0000001d;
		xorMasks[2] = 0x00000049;
		xorMasks[3] = 0x00000002;
		xorMasks[4] = 0x0000007b;
		for (int pos=0; len > pos; pos++) {
			s[pos] ^= xorMasks[pos % XOR_MASK_LEN];
		}
		return new String(s).intern();
	}

	private static final String[] strings = {
		xorDecode(toXorSeed("")),
		xorDecode(toXorSeed(""))
	};
	
	private static char[] toXorSeed(String s) {
			char[] result = s.toCharArray();
			if (result.length == 1) {
				result[0] = (char) (result[0] ^ 0x7b); 
			}
			return result;
	}	
}

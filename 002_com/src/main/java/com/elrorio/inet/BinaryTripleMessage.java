package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

/**
 * Message carrying three binary values.
 */
public final class BinaryTripleMessage extends Command {
	
	/**
	 * Constructs Binary Triple Message
	 * 
	 * @param session connection session
	 * @param firstBytes first bytes field
	 * @param secondBytes second bytes field
	 * @param thirdBytes third bytes field
	 */
	public BinaryTripleMessage(Session session, byte[] firstBytes, byte[] secondBytes, byte[] thirdBytes) {
		
		super(session);
		
		Assert.notNull(firstBytes);
		this.firstBytes = firstBytes;
		
		Assert.notNull(secondBytes);
		this.secondBytes = secondBytes;
		
		Assert.notNull(thirdBytes);
		this.thirdBytes = thirdBytes;
		
	}
	
	/**
	 * Returns byte array for the first value
	 * 
	 * @return first value as byte array
	 */
	public byte[] getFirstBytes() {
		
		return firstBytes;
		
	}
	
	/**
	 * Returns byte array for the second value
	 * 
	 * @return second value as byte array
	 */
	public byte[] getSecondBytes() {
		
		return secondBytes;
		
	}
	
	/**
	 * Returns BigInteger for the second value
	 * 
	 * @return second value as BigInteger
	 */
	public BigInteger getSecondAsInteger() {
		
		return new BigInteger(secondBytes);
		
	}
	
	/**
	 * Returns byte array for the third value
	 * 
	 * @return third value as byte array
	 */
	public byte[] getThirdBytes() {
		
		return thirdBytes;
		
	}
	
	public String getName() {
		
		return strings[4];
		
	}
	
	public String getParametersString() {
		
		return strings[3] + id + strings[0]
				+ HexFormat.formatData(firstBytes) + strings[2]
				+ HexFormat.formatData(secondBytes) + strings[1]
				+ HexFormat.formatData(thirdBytes);
		
	}
	
	protected void accept(EventHandler eventhandler) {
		
		((BinaryTripleMessageHandler) eventhandler).handle(this);
		
	}
	
	private final byte[] firstBytes;
	private final byte[] secondBytes;
	private final byte[] thirdBytes;
	
	private static final String[] strings = {
		decode(decodeKey("")),
		decode(decodeKey("")),
		decode(decodeKey("")),
		decode(decodeKey("")),
		decode(decodeKey(""))
	};
	
	// Undoes the XOR masking applied to embedded strings.
	private static char[] decodeKey(String key) {
		char[] keyChars = key.toCharArray();
		if (keyChars.length == 1) {
			keyChars[0] ^= 52;
		}
		return keyChars;
	}
	
	private static String decode(char[] chars) {
		int i = 0;
		for (int len = chars.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= '\b';
				break;
			case 1:
				chars[i] ^= '$';
				break;
			case 2:
				chars[i] ^= 'f';
				break;
			case 3:
				chars[i] ^= 'e';
				break;
			default:
				chars[i] ^= '4';
			}
		}
		return new String(chars).intern();
	}
	
}

package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Message carrying a pair of encoded strings.
 */
public class StringPairMessage extends AbstractCommand {
	
	/**
	 * Constructs String Pair Message
	 * 
	 * @param session connection session
	 * @param id message id
	 * @param firstPart first field
	 * @param secondPart second field
	 */
	public StringPairMessage(Session session, long id, byte[] firstPart, byte[] secondPart) {
		
		super(session, id);
		
		Assert.notNull(firstPart);
		this.firstPart = firstPart;
		
		Assert.notNull(secondPart);
		this.secondPart = secondPart;
		
	}
	
	/**
	 * Constructs String Pair Message
	 * 
	 * @param session connection session
	 * @param firstPart first parameter
	 * @param secondPart second parameter
	 */
	public StringPairMessage(Session session, String firstPart, String secondPart) {
		
		this(session, nextId(session), StringTools.encode(firstPart, strings[0]), StringTools.encode(secondPart, strings[0]));
		
	}
	
	/**
	 * Returns first part
	 * 
	 * @return first part
	 */
	public byte[] getFirstPart() {
		
		return firstPart;
		
	}
	
	/**
	 * Returns first part as string
	 * 
	 * @return first part string
	 */
	public String getFirstString() {
		
		return StringTools.decode(firstPart, strings[0]);
		
	}
	
	/**
	 * Returns second part
	 * 
	 * @return second part
	 */
	public byte[] getSecondPart() {
		
		return secondPart;
		
	}
	
	/**
	 * Returns second part as string
	 * 
	 * @return second part string
	 */
	public String getSecondString() {
		
		return StringTools.decode(secondPart, strings[0]);
		
	}
	
	public String getName() {
		
		return strings[4];
		
	}
	
	public String getParametersString() {
		
		return strings[3] + id + strings[1]
				+ getFirstString() + strings[2]
				+ getSecondString();
		
	}
	
	protected void accept(EventHandler eventhandler) {
		
		((StringPairMessageHandler) eventhandler).handle(this);
		
	}
	
	private final byte[] firstPart;
	private final byte[] secondPart;
	
	// Undoes the XOR masking applied to embedded strings.
	private static char[] decodeKey(String key) {
		char[] keyChars = key.toCharArray();
		if (keyChars.length == 1) {
			keyChars[0] ^= 93;
		}
		return keyChars;
	}
	
	private static String decode(char[] chars) {
		int i = 0;
		for (int len = chars.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 'c';
				break;
			case 1:
				chars[i] ^= '-';
				break;
			case 2:
				chars[i] ^= 'K';
				break;
			case 3:
				chars[i] ^= '_';
				break;
			default:
				chars[i] ^= ']';
			}
		}
		return new String(chars).intern();
	}
	
	private static final String[] strings = {
		decode(decodeKey("")),
		decode(decodeKey("")),
		decode(decodeKey("")),
		decode(decodeKey("")),
		decode(decodeKey(""))
	};
	
}

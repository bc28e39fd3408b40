package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.mft.management.client.gui.ServiceStartRequest;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Converts Command objects to and from their delimited string form
 * (code, address and port).
 */

public final class AddressCodec {
	
	/**
	 * Formats the given message object into a String representation.
	 * 
	 * @param message given message object
	 * @param includeCode include response code
	 * @param includeAddress include address
	 */
	public static String format(Command message, boolean includeCode, boolean includeAddress) {
		
		byte[] addr = message.getAddress();
		int port = message.getPort();
		
		StringBuffer buf = new StringBuffer();
		
		buf.append(AddressCodec.leftDelimiter);
		
		if (includeCode) {
			buf.append(message.getCode());
		}
		
		buf.append(AddressCodec.leftDelimiter);
		
		if (includeAddress) {
			for (int i = 0; i < addr.length; i++) {
				if (i > 0)
					buf.append(AddressCodec.rightDelimiter);
				buf.append(addr[i] & 0x00FF);
			}
		}
		
		buf.append(AddressCodec.leftDelimiter);
		buf.append(port);
		buf.append(AddressCodec.rightDelimiter);
		
		return (buf.toString());
	}
	
	/**
	 * Parses a string and returns a message object for it.
	 * 
	 * @param line input string
	 * @param code message code to use if not provided in the line
	 * @param bytes default address to use if not provided in the line
	 * 
	 * @return message object
	 */
	public static Command parse(String line, ServiceStartRequest code, byte[] bytes) {
		
		String[] pieces = StringTools.split(line, AddressCodec.leftDelimiter, true);
		Assert.greaterOrEqual(pieces.length, addressLength, strings[1]);
		
		ServiceStartRequest msgCode = (pieces[1].length() > 0) ? ServiceStartRequest.fromValue(pieces[1]) : code;
		Assert.notNull(msgCode);
		
		byte[] msgIpaddr = null;
		if (pieces[2].length() > 0) {
			msgIpaddr = new byte[addressLength];
			String[] ipNums = StringTools.split(pieces[2], rightDelimiter, false);
			Assert.areEqual(ipNums.length, addressLength, strings[0]);
			for (int i = 0; i < msgIpaddr.length; i++)
				msgIpaddr[i] = (byte) Integer.parseInt(ipNums[i]);
		} else {
			msgIpaddr = bytes;
		}
		Assert.notNull(msgIpaddr);
		
		int msgPort = Integer.parseInt(pieces[3]);
		
		return (new Command(msgIpaddr, msgPort, msgCode));
	}
	
	/** Non-instantiable */
	private AddressCodec() {
	}
	
	// Undoes the XOR masking applied to embedded strings.
	private static char[] decodeKey(String key) {
		final char keyChars[] = key.toCharArray();
		if (keyChars.length == 1) {
			keyChars[0] ^= ';';
		}
		return keyChars;
	}
	
	private static String decode(char[] chars) {
		int i = 0;
		for (int len = chars.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 'Z';
				break;
			case 1:
				chars[i] ^= '\033';
				break;
			case 2:
				chars[i] ^= 'm';
				break;
			case 3:
				chars[i] ^= '\n';
				break;
			default:
				chars[i] ^= ';';
				break;
			}
		}
		
		return new String(chars).intern();
	}
	
	// start constants
	
	private static final String leftDelimiter = "";
	private static final String rightDelimiter = "";
	private static final int addressLength = 4; // length of address to define an IP address
	private static final String strings[] = {
			decode(decodeKey("")),
			decode(decodeKey(""))       };
	
}

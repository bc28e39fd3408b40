/*
 * Represents one name=value parameter of a header. It is built either by splitting raw bytes at
 * the first '=', or from a name and a value that is encoded for a charset when the object is
 * constructed. The value is stored in that possibly encoded form, and getValue decodes it on read
 * only when it contains the marker in literals[5]. MimeHeader creates instances with the
 * no-argument constructor and then calls parse, so parse must overwrite both fields.
 */
package com.elrorio.inet.header;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Class modeling a header field.
 */
public class HeaderField implements HeaderElement, Serializable  {

	protected String name;
	protected String value;
	/**
	 * Characters whose presence anywhere in the encoded value makes needsQuoting return true.
	 */
	private final static char[] SPECIAL_CHARS = new char []{};
	
	/**
	 * Filled once by the static block below, before any constructor runs. Index 0 is the charset
	 * name for the two-argument constructor and 2 is the charset parse reads with; the other
	 * entries feed exception messages and the decode marker.
	 */
	private final static String literals[];
	static {
		// Each entry goes through decodeChars before decodeString, because decodeChars may adjust
		// the first character before the positional pass runs.
		literals = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
	}

	
	/**
	 * Constructor.
	 */
	public HeaderField() {
		// Empty strings rather than null, so getValue and toString work on an instance that has
		// not been parsed yet.
		name  = "";
		value = "";
	}


	/**
	 * Constructor parsing the given string.
	 *
	 * @exception  HeaderException
	 */
	public HeaderField(String str) throws HeaderException {
		this();
		// getBytes uses the platform default charset, while parse reads the bytes back with the
		// charset in literals[2].
		parse(str.getBytes());
	}


	/**
	 * Constructor parsing the given bytes.
	 *
	 * @exception  HeaderException
	 */
	public HeaderField(byte []bytes) throws HeaderException {
		this();
		parse(bytes);
	}


	/**
	 * Constructor.
	 *
	 * @exception  HeaderException
	 */
	public HeaderField(String name, String value) throws HeaderException {
		// Delegates with literals[0] as the charset name.
		this(name, value, literals[0]);
	}


	/**
	 * Constructor encoding the value with the given charset.
	 *
	 * @exception  HeaderException
	 */
	public HeaderField(String name, String value, String charsetName) throws HeaderException {
		this.name  = name;
		this.value = value;
		
		try {
			// Passes 0 as the count of characters already used on the line; MimeHeader instead
			// counts the header name.
			this.value = encodeValue(value, charsetName);
			
			if(!value.startsWith("") && needsQuoting())   
				this.value = new StringBuffer().append("").append(this.value).append("").toString();
			
		} catch(UnsupportedEncodingException e) {
			// An unknown charset name surfaces as a HeaderException whose message is literals[4]
			// followed by that name.
			throw new HeaderException(new StringBuffer().append(literals[4]).append(charsetName).toString());
		}
	}



	private String encodeValue(String value, String charsetName) throws UnsupportedEncodingException {
		return EncodingUtil.encode(value, charsetName, 0);
	}



	/**
	 * Perform protocol header parse on given bytes array.
	 *
	 * @exception HeaderException
	 */
	protected void parse(byte []bytes) throws HeaderException {
		parse(new ByteBuffer(bytes));
	}


	/**
	 * Perform protocol header parse on given byte buffer.
	 *
	 * @exception  HeaderException
	 */
	protected void parse(ByteBuffer buffer) throws HeaderException {
		try {
			// Trimming removes whitespace left around a token by the ';' split in MimeHeader; for
			// example " charset = utf-8 " ends up as name "charset" and value "utf-8" after the
			// trims below.
			String header = buffer.toString(literals[2]).trim();
			// Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c".
			int index     = header.indexOf('=');
			String name   = null;
			String value  = null;
			
			// With no '=' the token is bare: the name is the whole header and the value becomes
			// null.
			if(index == -1) 
				name = header; 
			else {
				name  = header.substring(0, index);
				value = header.substring(index + 1);
			}
			
			this.name  = name;
			this.value = value;
			
			// The null check matters for value, which is null for bare tokens; name is always
			// assigned a string here.
			if(name  != null) this.name  = this.name.trim();
			if(value != null) this.value = this.value.trim();
			
		} catch(UnsupportedEncodingException se) {
			// Raised when the charset in literals[2] is not supported by the platform.
			throw new HeaderException(literals[3], se);
		} catch(StringIndexOutOfBoundsException e) {
			throw new HeaderException(new StringBuffer().append(literals[1]).append(buffer.toString()).toString(), e);
		}		
	}

	
	/**
	 * Returns the name
	 */
	public String getName() {
		return name;
	}



	/**
	 * Sets the name.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	
	
	/**
	 * Returns the value as a quoted string.
	 */
	public String getQuotedValue() throws HeaderException {
		// Decodes first, so the quotes wrap the readable value rather than the encoded form.
		return StringUtil.quote(getValue(), '"');
	}


	/**
	 * Returns the decoded value.
	 */
	public String getValue() throws HeaderException {
		//Decode value
		if(value.indexOf(literals[5]) == -1)
			return value;
		
		try {
			return EncodingUtil.decode(value);
		} catch(UnsupportedEncodingException e) {
			throw new HeaderException(e.getMessage(), e);
		}
	}
		


	/**
	 * Sets the value.
	 */
	public void setValue(String value) {
		this.value = value;
	}


	/**
	 * String representation of this object.
	 */
	public String toString() {

		// A null value, as left by parsing a bare token, prints the name alone.
		if(value != null) 
			return new StringBuffer().append(name).append("").append(value).toString();
		else 
			return name;

	}


	/**
	 * The break leaves only the inner loop, so the outer loop keeps scanning; the result is true
	 * if any character matches.
	 */
	private boolean needsQuoting() {
		boolean result = false;
		
		char []chars = value.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			char c = chars[i];
			for(int j = 0; j < SPECIAL_CHARS.length; j++) {
				if(c == SPECIAL_CHARS[j]) {
					result = true;
					break;
				}
			}
		}
		return result;
	}						
	

	/**
	 * Flips the first character with 81 only for a one-character array; longer arrays come back
	 * unchanged.
	 */
	private static char[] decodeChars(String str) {
		char[] chars = str.toCharArray();
		chars[0] = chars.length >= 2 ? chars[0] : (char) (chars[0] ^ 81);
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5 (64, 92, 62, 85, 81 for
	 * remainders 0 to 4), then interns the result.
	 */
	private static String decodeString(char[] chars) {
		char aChar;
		int xorKey;
		for(int i = 0, n = chars.length; i < n; ++i) {
			aChar = chars[i];
			xorKey = switch(i % 5) {
			case 0 -> 64;
			case 1 -> 92;
			case 2 -> 62;
			case 3 -> 85;
			default -> 81;
			};
			chars[i] = (char) (aChar ^ xorKey);
		}

		return new String(chars).intern();
	}

}

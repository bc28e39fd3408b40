/*
 * Models one MIME header line: a name, a value and, for some names, a list of HeaderField
 * parameters. Parsing joins continuation lines and splits at the first ':'. When the name starts
 * with literals[12] or literals[16], the value is also split on ';': the first token becomes the
 * main value and later tokens are stored as parameters through setField. Building from a name and
 * value encodes it according to the header kind in encodeParameters, and getValue decodes encoded
 * words on read. toString rebuilds the line and folds it to about 75 characters, which the folded
 * flag limits to one time.
 */
package com.elrorio.inet.header;

import com.elrorio.inet.EmailAddressValidator;
import com.elrorio.inet.HeaderParser;

import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class modeling a mime header.
 */
public class  MimeHeader implements HeaderElement, Serializable {

	protected String name;
	protected String value;
	/**
	 * Parameters in insertion order. Every constructor reaches the three-argument one, which
	 * creates this list, so it is non-null after construction.
	 */
	private Vector fields = null;
	/**
	 * When false, foldLines returns its input untouched.
	 */
	private boolean folding = true;
	/**
	 * Set by the first fold and never cleared, so later toString calls return the joined line
	 * without folding it again.
	 */
	private boolean folded = false;

	/**
	 * The ';' byte that parse splits parameters on.
	 */
	private final static byte[] SEPARATOR = new byte[]{0x003B};
	private final static String literals[];

	static {
		literals = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
	}


	/**
	 * Constructor.
	 *
	 * @exception  HeaderException
	 */
	public MimeHeader() throws HeaderException {
		// Reaches the three-argument constructor, which creates the fields list that parse later
		// fills.
		this("", "", literals[0]);
	}


	/**
	 * Constructor.
	 *
	 * @exception  HeaderException
	 */
	public MimeHeader(String name, String value) throws HeaderException {
		this(name, value, literals[0]);
	}


	/**
	 * Constructor encoding the value with the given charset.
	 *
	 * @exception  HeaderException
	 */
	public MimeHeader(String name, String value, String charsetName) throws HeaderException {
		this.name = name;
		this.value = value;
		fields = new Vector();
		try {
			// Encoding happens only here; setValue later stores whatever it is given without
			// encoding.
			this.value = encodeParameters(name, value, charsetName);
		} catch (UnsupportedEncodingException e) {
			throw new HeaderException(literals[17] + charsetName);
		}
	}


	/**
	 * Constructor parsing the given bytes.
	 *
	 * @exception  HeaderException
	 */
	public MimeHeader(byte[] bytes) throws HeaderException {
		this();
		parse(bytes);
	}


	private String encodeParameters(String name, String value, String charsetName) throws UnsupportedEncodingException {
		//Some headers are kept as they are
		if (name.equalsIgnoreCase(literals[7]) || name.equalsIgnoreCase(literals[3]) || name.equalsIgnoreCase(literals[5]))
			return value;

		//Address headers are encoded address by address
		if (name.equalsIgnoreCase(literals[4]) || name.equalsIgnoreCase(literals[2]) || name.equalsIgnoreCase(literals[6]) || name.equalsIgnoreCase(literals[9])) {
			// For the address header names, the value is parsed into addresses and each display
			// name is encoded separately, so the address parts stay as they are.
			HeaderParser parser = new HeaderParser(value);
			Enumeration enu = parser.getAddresses();
			StringBuffer buffer = new StringBuffer();
			int count = 0;
			while (enu.hasMoreElements()) {
				count++;
				EmailAddressValidator obj = (EmailAddressValidator) enu.nextElement();
				String personal = obj.getPersonal();
				String email = obj.getAddress();
				// literals[8] is written before every address except the first, so it appears n-1
				// times for n addresses.
				if (count != 1)
					buffer.append(literals[8]);

				// An address with no display name, or a blank one, is written as the bare address.
				if (personal == null || personal.trim().length() == 0) {
					buffer.append(email);
				} else {
					StringBuffer tmpBuffer = new StringBuffer();
					personal = personal.trim();
					email = email.trim();

					if (personal.startsWith("") && personal.endsWith("")) {
						tmpBuffer.append("");
						// When the display name starts and ends with the delimiter, its first and
						// last characters are stripped before encoding, and the delimiters are put
						// back around the encoded text.
						tmpBuffer.append(encodeValue(personal.substring(1, personal.length() - 1), charsetName, 0));
						tmpBuffer.append("");
					} else
						tmpBuffer.append(encodeValue(personal, charsetName, 0));

					// literals[1] separates the encoded display name from the trimmed address.
					tmpBuffer.append(literals[1] + email + "");

					buffer.append(tmpBuffer.toString());
				}
			}
			return buffer.toString();
		} else
			return encodeValue(value, charsetName, 2 + name.length());
	}


	/**
	 * charsUsed tells EncodingUtil how many characters of the line come before the value.
	 * Non-address headers pass 2 plus the name length, so a 7-character name gives 9. A null value
	 * is encoded as an empty string.
	 */
	private String encodeValue(String value, String charsetName, int charsUsed) throws UnsupportedEncodingException {
		value = (value == null) ? "" : value;
		return EncodingUtil.encode(value, charsetName, charsUsed);
	}


	/**
	 * Perform protocol header parse on given bytes array.
	 *
	 * @exception  HeaderException
	 */
	protected void parse(byte[] bytes) throws HeaderException {
		parse(new ByteBuffer(bytes));
	}


	/**
	 * Perform protocol header parse on given byte buffer.
	 *
	 * @exception  HeaderException
	 */
	protected void parse(ByteBuffer buffer) throws HeaderException {
		// Continuation lines are joined first, so the ':' search and the ';' split see one logical
		// line. The joined text is turned back into bytes with the platform default charset.
		String header = unfoldLines(buffer.toString());
		buffer = new ByteBuffer(header.getBytes());
		try {
			// Only the first ':' separates name from value, so later colons stay in the value.
			int index = buffer.indexOf((byte) ':');
			ByteBuffer nameBuffer = buffer.getBuffer(0, index);
			ByteBuffer valueBuffer = buffer.getBuffer(index + 1);
			// Exactly one leading space is dropped; any further whitespace stays in the value.
			if (valueBuffer.startsWith(" ", literals[14]))
				valueBuffer = valueBuffer.getBuffer(1);

			name = nameBuffer.toString(literals[14]);

			//Parse the header's fields
			if (name.toLowerCase().startsWith(literals[12]) || name.toLowerCase().startsWith(literals[16])) {
				ByteBufferTokenizer fieldsTokenizer = new ByteBufferTokenizer(valueBuffer, SEPARATOR);
				// Text before the first ';' is the main value.
				value = fieldsTokenizer.nextToken().toString(literals[14]);

				while (fieldsTokenizer.hasMoreElements()) {
					ByteBuffer fieldBuffer = fieldsTokenizer.nextToken();
					// A token that is blank after trimming stops the loop, so no later token is
					// read.
					if (fieldBuffer.toString().trim().length() == 0)
						break;

					HeaderField field = new HeaderField();
					field.parse(fieldBuffer);
					// setField replaces a parameter with the same name, so when a name repeats,
					// the last one parsed wins.
					setField(field);
				}
			} else
				value = valueBuffer.toString(literals[14]);

		} catch (UnsupportedEncodingException se) {
			// A charset failure loses the original exception and reports only literals[13].
			throw new HeaderException(literals[13]);
		} catch (Exception e) {
			// Any other exception is wrapped, with its string form appended to literals[15].
			throw new HeaderException(literals[15] + e, e);
		}
	}


	/**
	 * Returns the name.
	 */
	public String getName() {
		return name;
	}



	/**
	 * Returns the value as a quoted string.
	 */
	public String getQuotedValue() {
		// Unlike HeaderField, getValue here declares no exception.
		return StringUtil.quote(getValue(), '"');
	}



	/**
	 * Returns the decoded value.
	 */
	public String getValue() {
		//Decode value
		if (name.toLowerCase().equals(literals[12]) || name.toLowerCase().equals(literals[16]))
			return value;

		// Values of headers with parameters are returned as stored. For other headers, a value
		// without the start marker in literals[20] has no encoded words and is returned as is.
		if (value.indexOf(literals[20]) == -1)
			return value;

		StringBuffer buffer = new StringBuffer();
		try {
			//Decode string
			int startIndex = -1;
			int endIndex = -1;
			// Each pass resumes where the previous encoded word ended; the first pass starts at 0.
			for (int index = 0; ; index = endIndex) {
				//Find start of the next encoded word
				startIndex = value.indexOf(literals[20], index);
				if (startIndex == -1) {
					buffer.append(value.substring(index));
					break;
				}

				//Find end of the encoded word
				endIndex = value.indexOf(literals[21], startIndex);
				// endIndex is moved 2 characters past where literals[21] begins, so the substring
				// below ends there. An unmatched start marker makes the rest of the value literal
				// text.
				if (endIndex != -1)
					endIndex += 2;
				else {
					buffer.append(value.substring(index));
					break;
				}

				//Decode encoded word
				if (startIndex > index) {
					String ignored = value.substring(index, startIndex);
					// Whitespace-only gaps between encoded words are dropped, so adjacent encoded
					// words join without a space; any other text in between is kept.
					if (ignored.trim().length() != 0)
						buffer.append(ignored);
				}

				String encodedWord = value.substring(startIndex, endIndex);

				// Each encoded word, including its markers, is passed whole to
				// EncodingUtil.decode.
				buffer.append(EncodingUtil.decode(encodedWord));
			}//end for

		} catch (Exception ex) {
		}

		// If decoding throws, the empty catch above lets the text built up to that point be
		// returned.
		return buffer.toString();
	}



	/**
	 * Sets the name.
	 */
	public void setName(String name) {
		this.name = name;
	}



	/**
	 * Sets the value.
	 */
	public void setValue(String value) {
		this.value = value;
	}



	/**
	 * Sets the field. Replaces existing one if exists.
	 */
	public void setField(HeaderField field) {
		// The loop does not break, so if the list holds several fields with the same name, only
		// the last one is replaced.
		int index = -1;

		for (int i = 0; i < fields.size(); i++) {
			HeaderField existingField = (HeaderField) fields.elementAt(i);

			// Names are compared case-insensitively by lower-casing both sides.
			if (existingField.name.toLowerCase().equals(field.name.toLowerCase()))
				index = i;
		}

		if (index != -1)
			fields.set(index, field);
		else
			fields.add(field);
	}



	/**
	 * Sets the field with the given name and value.
	 *
	 * @exception  HeaderException
	 */
	public void setField(String name, String value) throws HeaderException {
		HeaderField field = new HeaderField(name, value);
		setField(field);
	}



	/**
	 * Removes specified field.
	 */
	public void removeField(int index) {
		// The index is a position in insertion order; an out-of-range index makes Vector throw
		// ArrayIndexOutOfBoundsException.
		fields.removeElementAt(index);
	}



	/**
	 * Returns the field with the given name, or null.
	 */
	public HeaderField getField(String name) {
		for (int i = 0; i < fields.size(); i++) {
			HeaderField field = (HeaderField) fields.elementAt(i);
			// Returns the first case-insensitive match, or null below when there is none.
			if (field.name.toLowerCase().equals(name.toLowerCase()))
				return field;
		}
		return null;
	}



	/**
	 * Returns fields.
	 */
	public Enumeration getFields() {
		// The Enumeration walks the live list, not a copy.
		return fields.elements();
	}



	/**
	 * Returns string representation of the header.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer(name);
		// literals[19] joins name and value, and literals[18] is placed before each parameter.
		buffer.append(literals[19]);

		buffer.append(value);
		for (int i = 0; i < fields.size(); i++) {
			buffer.append(literals[18]);
			buffer.append(((HeaderField) fields.elementAt(i)).toString());
		}

		// Folding applies to the whole rebuilt line, parameters included.
		return foldLines(buffer.toString());
	}


	protected String foldLines(String str) {
		if (!folding)
			return str;

		// Lines are cut at the last space at or before position 75 of the remaining text.
		int length = 75; //maximum line length
		String token;
		// Strings of 75 characters or fewer, and any string once folded is set, are returned
		// unchanged.
		if (str.length() > length && !folded) {
			StringBuffer buffer = new StringBuffer();
			int first = 0;
			String tmp = str;
			int index = str.indexOf("") + 1;
			token = tmp.substring(0, index);
			tmp = tmp.substring(index);

			buffer.append(token);
			while (true) {
				// Example: with 200 characters left and the last space within reach at 60, the
				// first 60 characters go on this line. The rest, 140 characters starting with that
				// space, is still over 75, so literals[10] is appended and the loop repeats.
				int firstIndex = tmp.lastIndexOf(" ", length);
				if (firstIndex > 0) {
					token = tmp.substring(0, firstIndex);
					tmp = tmp.substring(firstIndex);

					if (first == 0) {
						first++;
						buffer.append(token);
					} else
						buffer.append(" " + token);

					if (tmp.length() > length) {
						buffer.append(literals[10]);
						continue;
					}
					// When the remainder fits, literals[11] joins it and folding ends.
					buffer.append(literals[11] + tmp);
					break;
				}

				// Reached when no space lies within the first 75 characters. From here on the text
				// is cut at fixed widths and spaces are not searched for again.
				try {
					while (true) {
						// The first chunk is shortened by the length of the leading token, so the
						// two together fill 75 characters.
						int tokenLength = (first == 0) ? (length - token.length()) : length;
						token = tmp.substring(0, tokenLength);
						tmp = tmp.substring(tokenLength);

						if (first == 0) {
							first++;
							buffer.append(token);
						} else
							buffer.append(" " + token);

						if (tmp.length() > length) {
							buffer.append(literals[10]);
							continue;
						}
						buffer.append(literals[11] + tmp);
						break;
					}
					break;
				} catch (IndexOutOfBoundsException e) {
					// substring throws once fewer characters remain than the chunk width; the
					// remainder is then appended, followed by literals[10].
					buffer.append(tmp + literals[10]);
					break;
				}
			}

			folded = true;
			return buffer.toString();
		} else
			return str;
	}


	protected String unfoldLines(String value) {
		StringBuffer buffer = new StringBuffer();
		// StringTokenizer treats every character of literals[10] as a delimiter and skips empty
		// pieces, so blank lines disappear.
		StringTokenizer lines = new StringTokenizer(value, literals[10]);
		boolean first = true;
		while (lines.hasMoreElements()) {
			String data = (String) lines.nextElement();
			// Pieces are trimmed and joined by single spaces, so each line break plus indentation
			// becomes one space.
			data = data.trim();
			if (first) {
				buffer.append(data);
				first = false;
			} else
				buffer.append(" " + data);
		}//end while

		return buffer.toString();
	}





	/**
	 * Is folding enabled?
	 */
	public boolean isFolding() {
		return folding;
	}



	/**
	 * Enables folding.
	 */
	public void setFolding(boolean folding) {
		this.folding = folding;
	}


	/**
	 * Returns whether the header has a non-blank name.
	 */
	public boolean hasName() {
		// A name that is only whitespace counts as missing.
		return name != null && name.trim().length() > 0;
	}

	/**
	 * Flips the first character with 73 only for a one-character array; longer arrays come back
	 * unchanged.
	 */
	private static char[] decodeChars(String str) {
		char[] chars = str.toCharArray();
		chars[0] = chars.length >= 2 ? chars[0] : (char) (chars[0] ^ 73);
		return chars;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5 (17, 111, 26, 65, 73
	 * for remainders 0 to 4), then interns the result.
	 */
	private static String decodeString(char[] chars) {
		char aChar;
		int xorKey;
		for (int i = 0, n = chars.length; i < n; ++i) {
			aChar = chars[i];
			switch (i % 5) {
				case 0:
					xorKey = 17;
					break;
				case 1:
					xorKey = 111;
					break;
				case 2:
					xorKey = 26;
					break;
				case 3:
					xorKey = 65;
					break;
				default:
					xorKey = 73;
			}
			chars[i] = (char) (aChar ^ xorKey);
		}

		return new String(chars).intern();
	}

}

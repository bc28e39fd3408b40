/*
 * Holds one MIME header as a name, a value and an ordered list of attributes, and converts between
 * that form and raw header text. When built from strings, the value goes through
 * encodeHeaderValue: some header names pass through unchanged, address-list headers have only
 * their display names encoded, and every other header is encoded whole by RFC2047Encoder. When
 * built from bytes, parse unfolds continuation lines, splits at the first colon and, for two name
 * prefixes, splits the value into a leading value plus MimeHeaderAttr attributes. toString joins
 * name, value and attributes and folds the result, while getValueString decodes encoded words on
 * read; every literal comes from the table filled by the static initializer.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class MimeHeader implements MimeConstants, Serializable {
	/**
	 * Table of 21 strings filled once by the static initializer and always read by index.
	 */
	private static final transient String[] decodedStrings;
	/**
	 * One-byte separator that parse hands to ByteBufferTokenizer to split a value from its
	 * attributes.
	 */
	private static final byte[] delimiter;

	protected String name;

	protected String value;

	/**
	 * Kept in insertion order, with at most one entry per name compared case-insensitively when
	 * added through addAttribute.
	 */
	private Vector attributes = null;

	/**
	 * When false, fold returns its input unchanged.
	 */
	private boolean folding = true;

	/**
	 * Set after the first real fold, so that later fold calls return their input as is and folding
	 * happens at most once per instance.
	 */
	private boolean folded = false;

	/**
	 * Empty constructor
	 */
	public MimeHeader() throws MimeException {
		// Uses table entry 2 as the default charset, as the two-argument constructor does.
		this("", "", decodedStrings[2]);
	}

	public MimeHeader(String headerName, String headerValue) throws MimeException {
		this(headerName, headerValue, decodedStrings[2]);
	}

	public MimeHeader(String headerName, String headerValue, String charset) throws MimeException {
		name = headerName;
		value = headerValue;
		attributes = new Vector();
		// An unsupported charset is rethrown as MimeException, with the charset name appended to
		// the message.
		try {
			value = encodeHeaderValue(headerName, headerValue, charset);
		} catch (UnsupportedEncodingException e) {
			throw new MimeException(decodedStrings[20] + charset);
		}
	}

	public MimeHeader(byte[] bytes) throws MimeException {
		// Runs the default constructor first so that the attribute list exists before parse adds
		// to it; parse then overwrites name and value.
		this();
		parse(bytes);
	}

	private String encodeHeaderValue(String headerName, String headerValue, String charset) throws UnsupportedEncodingException {
		// Header names are compared case-insensitively: three names keep their value verbatim,
		// four are treated as address lists, and all others are encoded whole.
		if (headerName.equalsIgnoreCase(decodedStrings[9])
				|| headerName.equalsIgnoreCase(decodedStrings[5])
				|| headerName.equalsIgnoreCase(decodedStrings[11])) {
			return headerValue;
		} else if (headerName.equalsIgnoreCase(decodedStrings[7])
				|| headerName.equalsIgnoreCase(decodedStrings[4])
				|| headerName.equalsIgnoreCase(decodedStrings[3])
				|| headerName.equalsIgnoreCase(decodedStrings[6])) {
			// address headers: encode only the display names
			EmailAddressList emailAddressList = new EmailAddressList(headerValue);
			Enumeration emailAddresses = emailAddressList.getEmailAddresses();
			StringBuffer headerNewValue = new StringBuffer();
			// Counts addresses only so that the separator goes before every address except the
			// first.
			int count = 0;
			while (emailAddresses.hasMoreElements()) {
				count++;
				EmailAddress emailAddress = (EmailAddress) emailAddresses.nextElement();
				String name = emailAddress.getName();
				String email = emailAddress.getEmail();
				if (count != 1) {
					headerNewValue.append(decodedStrings[8]);
				}
				// An address with a missing or blank display name is written as the bare email;
				// otherwise the name and email are trimmed before the name is encoded.
				if ((name != null) && (name.trim().length() != 0)) {
					StringBuffer encodedEmailAddress = new StringBuffer();
					name = name.trim();
					email = email.trim();
					if (name.startsWith("")
							&& name.endsWith("")) {
						encodedEmailAddress.append("").append(encodeWord(name.substring(1, name.length() - 1), charset, 0))
								.append("");
					} else
						encodedEmailAddress.append(encodeWord(name, charset, 0));
					// The email follows the encoded name after table entry 10.
					encodedEmailAddress.append(decodedStrings[10]).append(email).append("");
					headerNewValue.append(encodedEmailAddress.toString());
				} else {
					headerNewValue.append(email);
				}
			}
			return headerNewValue.toString();
		} else {
			// The checkIndex passed to the encoder is the name length plus 2; for a 7-character
			// name that is 9.
			return encodeWord(headerValue, charset, headerName.length() + 2);
		}
	}

	private String encodeWord(String word, String charset, int checkIndex) throws UnsupportedEncodingException {
		// A null word becomes an empty string, so the encoder always receives a string.
		if (word == null)
			word = "";
		return RFC2047Encoder.encode(word, charset, checkIndex);
	}

	/**
	 * parses raw mime header
	 */
	protected void parse(byte[] in) throws MimeException {
		parse(new ByteBuffer(in));
	}

	protected void parse(ByteBuffer in) throws MimeException {
		// Unfolds before the colon is located, so that continuation lines become part of the
		// value; the result is turned back into bytes with the platform default charset.
		ByteBuffer unfoldedBfr = new ByteBuffer(unfold(in.toString()).getBytes());
		try {
			// Splits at the first colon only, so any later colons stay in the value; any
			// non-encoding exception in this block is rethrown below as MimeException with its
			// cause attached.
			int colonIdx = unfoldedBfr.indexOf((byte) ':');
			ByteBuffer headerName = unfoldedBfr.getBuffer(0, colonIdx);
			ByteBuffer headerValue = unfoldedBfr.getBuffer(colonIdx + 1);

			// Drops exactly one leading space after the colon; any further spaces are kept.
			if (headerValue.startsWith(" ", decodedStrings[14]))
				headerValue = headerValue.getBuffer(1);

			name = headerName.toString(decodedStrings[14]);
			// For names starting with either prefix, compared in lower case, the first
			// delimiter-separated token is the value and each later token is parsed as an
			// attribute.
			if (name.toLowerCase().startsWith(decodedStrings[15])
					|| name.toLowerCase().startsWith(decodedStrings[17])) {
				// first token is the value, the remaining tokens are attributes
				ByteBufferTokenizer st = new ByteBufferTokenizer(headerValue, delimiter);
				value = st.nextBuffer().toString(decodedStrings[14]);
				while (st.hasMoreElements()) {
					ByteBuffer el = st.nextBuffer();
					// Stops at the first blank token, so any tokens after it are ignored.
					if (el.toString().trim().length() == 0)
						break;
					MimeHeaderAttr attr = new MimeHeaderAttr();
					attr.parse(el);
					// A later attribute with the same name replaces an earlier one.
					addAttribute(attr);
				}

			} else
				value = headerValue.toString(decodedStrings[14]);
		} catch (UnsupportedEncodingException e) {
			throw new MimeException(decodedStrings[16]);
		} catch (Exception ex1) {
			throw new MimeException(decodedStrings[18] + ex1, ex1);
		}

	}

	public String getName() {
		return name;
	}

	public String getValue() {
		// Passes the decoded value through MimeMessage.removeChar with the double-quote character.
		String val = getValueString();
		val = MimeMessage.removeChar(val, '"');
		return val;
	}

	public String getValueString() {
		String value;

		// These two names are matched exactly, unlike the prefix test in parse; their values are
		// returned raw, and any other value is decoded only when it contains table entry 19.
		if ((name.toLowerCase().equals(decodedStrings[15]))
				|| (name.toLowerCase().equals(decodedStrings[17]))) {
			value = this.value;

		} else {
			if (this.value.indexOf(decodedStrings[19]) == -1)
				value = this.value;
			else
				value = RFC2047Encoder.getDecodedValue(this.value);
		}
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void addAttribute(MimeHeaderAttr attr) {
		int index = -1;
		MimeHeaderAttr existing = null;
		// Scans the whole list, so if several entries match, the last matching index is replaced;
		// a replaced entry keeps its position and a new one is appended.
		for (int i = 0; i < attributes.size(); i++) {
			existing = (MimeHeaderAttr) attributes.elementAt(i);
			if (existing.name.toLowerCase().equals(attr.name.toLowerCase())) {
				index = i;
			}
		}
		if (index != -1) {
			attributes.set(index, attr);
		} else {
			attributes.add(attr);
		}

	}

	public void addAttribute(String name, String value) throws MimeException {
		addAttribute(new MimeHeaderAttr(name, value));

	}

	public void removeAttribute(int index) {
		// Index-based; Vector throws ArrayIndexOutOfBoundsException for an index outside the list.
		attributes.removeElementAt(index);
	}

	public MimeHeaderAttr getAttribute(String name) {
		MimeHeaderAttr attr = null;
		// Returns the first case-insensitive match, or null when no attribute has that name.
		for (int i = 0; i < attributes.size(); i++) {
			attr = (MimeHeaderAttr) attributes.elementAt(i);
			if (attr.name.toLowerCase().equals(name.toLowerCase())) {

				return attr;
			}
		}
		return null;
	}

	public java.util.Enumeration getAttributes() {
		// The enumeration reads the live list, so changes made during iteration show through.
		return attributes.elements();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(name);
		// Name, separator entry 12 and value come first, and each attribute follows its own
		// separator entry 13 before the whole line is folded.
		sb.append(decodedStrings[12]).append(value);
		for (int i = 0; i < attributes.size(); i++) {
			sb.append(decodedStrings[13]);
			sb.append(((MimeHeaderAttr) attributes.elementAt(i)).toString());
		}
		return fold(sb.toString());
	}

	protected String fold(String toFold) {
		String newStr = toFold;
		int FOLDING_INDENT = 75;
		// Folds only when folding is on, the text is longer than 75 characters and this instance
		// has not folded before.
		if (folding) {
			if ((toFold.length() > FOLDING_INDENT) && (!folded)) {

				StringBuffer sb = new StringBuffer();
				String restOfString = toFold;
				String tmpfix = null;
				int spaceInd = 0;
				int start = 0;
				int newLineInd = restOfString.indexOf("");
				tmpfix = restOfString.substring(0, ++newLineInd);
				restOfString = restOfString.substring(newLineInd);
				sb.append(tmpfix);
				while (true) {
					// Breaks at the last space at or before index 75 of the remainder; the space
					// stays at the head of the next remainder. For example, a 160-character
					// remainder with spaces at 70 and 140 gives a piece of 70 characters, then a
					// 90-character remainder whose space now sits at 70, giving a second piece and
					// a 20-character tail.
					spaceInd = restOfString.lastIndexOf(" ", FOLDING_INDENT);
					// With no space past position 0 to break at, the rest is cut into fixed-width
					// pieces instead.
					if (spaceInd <= 0) {
						// no space to break at: cut into fixed-length pieces
						try {
							while (true) {
								if (start == 0) {
									// The first fixed piece is shortened by the length of the
									// prefix already emitted, so the first line stays within 75
									// characters; later pieces are 75 characters each.
									int firstLength = FOLDING_INDENT - tmpfix.length();
									tmpfix = restOfString.substring(0, firstLength);
									restOfString = restOfString.substring(firstLength);
								} else {
									tmpfix = restOfString.substring(0, FOLDING_INDENT);
									restOfString = restOfString.substring(FOLDING_INDENT);
								}
								if (start != 0)
									sb.append(" " + tmpfix);
								else {
									start++;
									sb.append(tmpfix);
								}
								if (restOfString.length() <= FOLDING_INDENT)
									break;
								sb.append(decodedStrings[1]);
							}
							sb.append(decodedStrings[0] + restOfString);
						} catch (IndexOutOfBoundsException err) {
							// If a cut runs past the end of the text, whatever is left is appended
							// followed by table entry 1, and folding stops.
							sb.append(restOfString + decodedStrings[1]);
						}
						break;
					}
					tmpfix = restOfString.substring(0, spaceInd);
					restOfString = restOfString.substring(spaceInd);

					// The first piece is appended as is, and each later piece gets a leading space
					// after the line-break entry.
					if (start != 0)
						sb.append(" " + tmpfix);
					else {
						start++;
						sb.append(tmpfix);
					}
					if (restOfString.length() > FOLDING_INDENT) {
						sb.append(decodedStrings[1]);
						continue;
					}
					// A remainder of 75 characters or fewer is appended after table entry 0 and
					// ends the fold.
					sb.append(decodedStrings[0] + restOfString);
					break;
				}
				folded = true;
				newStr = sb.toString();
			}
		}
		return newStr;
	}

	protected String unfold(String f) {
		StringBuffer sb = new StringBuffer();
		// StringTokenizer treats each character of entry 1 as a delimiter and collapses runs of
		// them, so no empty pieces appear; each piece is trimmed and the pieces are joined with
		// single spaces, e.g. "Subject: x" and "  y" become "Subject: x y".
		StringTokenizer st = new StringTokenizer(f, decodedStrings[1]);
		boolean first = true;
		while (st.hasMoreElements()) {
			String str = (String) st.nextElement();
			str = str.trim();
			if (first)
				sb.append(str);
			else
				sb.append(" " + str);
			first = false;
		}
		return sb.toString();
	}

	public boolean isFolding() {
		return folding;
	}

	public void setFolding(boolean folding) {
		this.folding = folding;
	}

	public boolean isValid() {
		// Valid only when the name is non-null and not blank after trimming; the value is never
		// checked.
		String nm = null;
		if (name != null) {
			nm = name.trim();
			if (nm.length() > 0)
				return true;
		}
		return false;
	}

	static {
		// Each entry is built by XORing every character with a key picked from a five-key cycle by
		// its position mod 5, then interned.
		String[] strings = new String[21];
		char[] chars = "".toCharArray();
		for (int x = 0, length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[0] = new String(chars).intern();
		// x is declared outside the later loops, so it must be reset to 0 before each of them;
		// otherwise the key cycle would start at the wrong position.
		int x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[1] = new String(chars).intern();

		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[2] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[3] = new String(chars).intern();

		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[4] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[5] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[6] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[7] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[8] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[9] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[10] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[11] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[12] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[13] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[14] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[15] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[16] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[17] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[18] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[19] = new String(chars).intern();
		x = 0;
		chars = "".toCharArray();
		for (int length = chars.length; x < length; x++)
			chars[x] ^= x % 5 == 0 ? 91 : (x % 5 == 1 ? 94 : (x % 5 == 2 ? 99
					: (x % 5 == 3 ? 86 : 96)));
		strings[20] = new String(chars).intern();
		// Assigned only after all 21 entries are filled, so the final field never holds a partly
		// built table.
		decodedStrings = strings;
		
		delimiter = new byte[] {
			(byte) 59
		};
	}
}

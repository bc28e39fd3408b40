/*
 * Carries a data payload and its FileAttributes under a transfer id, and dispatches itself to a
 * DataRequestHandler. The String constructor encodes the text with the charset name in strings[0]
 * and takes the next id for the session from nextId. getText decodes with the same name, so text
 * survives the round trip. getParametersString combines the id, the decoded text and the header.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class DataRequest
	extends AbstractCommand
{

	private final byte data[];
	private final FileAttributes header;

	/**
	 * Both data and fileAttribs must be non-null, and the array is stored as given, so later
	 * changes by the caller show through getData.
	 */
	public DataRequest(Session session, long transferId, byte data[], FileAttributes fileAttribs) {
		super(session, transferId);
		Assert.notNull(data);
		this.data = data;
		Assert.notNull(fileAttribs);
		this.header = fileAttribs;
	}

	public DataRequest(Session session, String s, FileAttributes fileAttribs) {
		this(session, nextId(session), StringTools.encode(s, strings[0]), fileAttribs);
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * The text is decoded again on every call; nothing is cached.
	 */
	public String getText() {
		return StringTools.decode(data, strings[0]);
	}

	public FileAttributes getHeader() {
		return header;
	}

	public String getName() {
		return strings[1];
	}

	public String getParametersString() {
		return strings[4] + id + strings[2] + getText() + strings[3] + header + "";
	}

	/**
	 * The handler is cast without a check, so a handler that is not a DataRequestHandler gets a
	 * ClassCastException.
	 */
	protected void accept(EventHandler handler) {
		((DataRequestHandler)handler).onDataRequest(this);
	}

/*....Obfuscated constants.........................................................................*/

	private static final String[] strings = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};

	private static char[] toCharArray(String s) {
		return toCharArray(s.toCharArray());
	}

	private static char[] toCharArray(char chars[]) {
		 // A single-character input gets an extra XOR with key 109 before the per-index pass.
		 if (chars.length == 1) chars[0] ^= 109; return chars;
	}

	/**
	 * Index mod 5 picks the key, cycling through 70, 44, 19, 65 and 109. Index 5 starts over at
	 * 70.
	 */
	private static String decode(char chars[]) {
		int u = 0;
		int l = chars.length;
		while (l > u) {
			int u3 = u % 5;
			char c = chars[u];
			char new_c;
			switch (u3) {
			case 0:
				new_c = (char)(c ^ 70);
				break;
			case 1:
				new_c = (char)(c ^ 44);
				break;
			case 2:
				new_c = (char)(c ^ 19);
				break;
			case 3:
				new_c = (char)(c ^ 65);
				break;
			default:
				new_c = (char)(c ^ 109);
				break;
			}
			chars[u] = new_c;
			u++;
		}
		return new String(chars).intern();
	}

	private static String decode(String s) {
		return decode(toCharArray(s));
	}

}

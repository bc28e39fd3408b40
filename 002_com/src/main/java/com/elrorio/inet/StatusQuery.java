/*
 * Queries the attributes of a named item through a SessionClient and keeps the answer in nullable
 * fields. execute requires the text to be set, clears earlier results and sends a request whose
 * type depends on the secure flag. It then checks the reply's class. A matching reply is unpacked
 * by readAttributes, and any other reply is turned by buildError into a ProtocolException that is
 * thrown. A result field is filled only when the reply flags that attribute, so after a successful
 * run, null means the attribute was absent.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.ErrorFactory;
import com.elrorio.inet.client.Message;
import com.elrorio.inet.client.ProtocolException;
import com.elrorio.inet.client.SessionClient;
import com.elrorio.inet.client.SourceTargetException;
import com.elrorio.inet.fs.FileType;
import com.elrorio.util.Assert;

import java.util.Date;

public class StatusQuery {
	public String getText() {
		return text;
	}

	public void setText(String new_text) {
		// The text must pass Assert.isValidString; until it is set, hasText is false and execute
		// refuses to run.
		Assert.isValidString(new_text);
		text = new_text;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean aSecure) {
		secure = aSecure;
	}

	public Long getSequence() {
		return sequence;
	}

	public Integer getCode() {
		return code;
	}

	public Date getDate() {
		return date;
	}

	public Boolean getFinalFlag() {
		return finalFlag;
	}

	public boolean hasText() {
		return text != null;
	}

	public void execute(SessionClient client) throws ProtocolException {
		Assert.isValidState(hasText(), labels[1]);
		// Clearing before the exchange means a failed exchange or a partial reply leaves no values
		// from an earlier run.
		clearFields();
		Message state = createState();
		Message result = client.exchange(state);
		// Compared with equals on the class, so a subclass of the expected reply type does not
		// match.
		if (!matchesState(result))
			throw buildError(state, result);
		readAttributes(result);
	}

	protected void clearFields() {
		sequence = null;
		code = null;
		date = null;
		finalFlag = null;
	}

	protected Message createState() {
		// true selects NamedMessageBase and false selects PathPacket2; both are built from the
		// same text.
		if (secure)
			return new NamedMessageBase(text);
		else
			return new PathPacket2(text);
	}

	protected boolean matchesState(Message state) {
		return state.getClass().equals(stateClass == null ? (stateClass = loadClass(labels[2])) : stateClass);
	}

	protected void readAttributes(Message result) {
		// The cast relies on matchesState having accepted the reply in execute.
		Value attrs = ((AttributesPacket) result).getAttrs();
		if (attrs.getFlags().hasSize())
			sequence = new Long(attrs.getSize());
		if (attrs.getFlags().hasPermissions()) {
			int d0 = attrs.getPermissions().getOwner().getValue();
			int d1 = attrs.getPermissions().getGroup().getValue();
			int d2 = attrs.getPermissions().getOthers().getValue();
			// Each permission group becomes one decimal digit: owner 7, group 5 and others 5 give
			// 755. A value above 9 would carry into the next digit.
			code = new Integer(d0 * 100 + d1 * 10 + d2);
			// Set together with code, and true only when the permission type is
			// FileType.DIRECTORY.
			finalFlag = new Boolean((attrs.getPermissions().getType()) == FileType.DIRECTORY);
		}
		if (attrs.getFlags().hasModificationTime())
			date = new Date(1000L * attrs.getModificationTime());
	}

	protected ProtocolException buildError(Message state, Message result) {
		// A reply of the class named by labels[0] is converted through ErrorFactory using the
		// query text. Any other reply is wrapped together with the request.
		if (result.getClass().equals(resultClass == null ? (resultClass = loadClass(labels[0])) : resultClass))
			return ErrorFactory.fromResponse((StatusMessage) result, text);
		else
			return new SourceTargetException(state, result);
	}

	static final Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	protected String text;
	protected boolean secure;
	protected Long sequence;
	protected Integer code;
	protected Date date;
	protected Boolean finalFlag;
	/**
	 * Class caches shared by every instance, each filled on first use.
	 */
	static Class stateClass;
	static Class resultClass;
	private static final String[] labels = { decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")) };

	private static char[] decodeChars(String s) {
		int let;
		char[] chars = s.toCharArray();
		let = chars.length;
		if (let == 1)
			chars[0] ^= 0xE;
		return chars;
	}

	// Restores a string constant hidden by XOR with a five-value key.
	private static String decodeString(char[] chars) {
		char before;
		char[] encChars = chars;
		int enc;
		int len = encChars.length;
		// The key value is chosen by index modulo 5 and repeats every five characters.
		for (int no = 0; (enc = len) > no; no++) {
			before = encChars[no];
			switch (no % 5) {
			case 0:
				enc = 107;
				break;
			case 1:
				enc = 9;
				break;
			case 2:
				enc = 90;
				break;
			case 3:
				enc = 49;
				break;
			default:
				enc = 14;
				break;
			}
			encChars[no] = (char) (before ^ enc);
		}
		return new String(encChars).intern();
	}

}

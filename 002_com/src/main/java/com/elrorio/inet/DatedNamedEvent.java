/*
 * Session event carrying a non-empty label and an optional timestamp. formatTimestamp picks one of
 * two date patterns depending on whether the time has a millisecond part. getParametersString
 * joins the label and the raw timestamp for display. accept hands the event to a handler that must
 * be a DatedNamedEventListener.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.SessionEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DatedNamedEvent extends SessionEvent {
	
	private final String label;
	
	private final Date timestamp;
	
	public static final String DATE_FORMAT_MILLIS = xorDecode(toXorSeed(""));

	public static final String DATE_FORMAT_WHOLE_SECONDS = xorDecode(toXorSeed(""));
	
	static Class handlerClass;
	

	/**
	 * Only the label is checked; timestamp may be null, and formatTimestamp then returns null.
	 */
	public DatedNamedEvent(Session session, String label, Date timestamp) {
		super(session);

		Assert.isValidString(label);
		
		this.label = label;
		this.timestamp = timestamp;
	}
	
	public String getLabel() {
		return label;
	}
	
	public Date getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Chooses the pattern from the millisecond remainder. For example, getTime() of 1500 leaves
	 * 500 and uses DATE_FORMAT_MILLIS, while 2000 leaves 0 and uses DATE_FORMAT_WHOLE_SECONDS. A
	 * new SimpleDateFormat is built on every call, so no formatter instance is shared between
	 * callers.
	 */
	public String formatTimestamp() {
		if (timestamp == null) {
			return null;
		}
		SimpleDateFormat format = timestamp.getTime() % 1000 != 0
				? new SimpleDateFormat(DATE_FORMAT_MILLIS)
				: new SimpleDateFormat(DATE_FORMAT_WHOLE_SECONDS);
		return format.format(timestamp);
	}

	// SessionEvent
	
	public String getName() {
		return strings[0];
	}
	
	/**
	 * Appends the timestamp through Date.toString rather than formatTimestamp, so a null timestamp
	 * appears as the text null.
	 */
	public String getParametersString() {
		StringBuffer sb = new StringBuffer();

		sb.append(strings[2]).append(label);
		sb.append(strings[1]).append(timestamp);

		return sb.toString();
	}

	/**
	 * The cast throws ClassCastException for any handler that does not implement
	 * DatedNamedEventListener.
	 */
	protected void accept(EventHandler handler) {
		((DatedNamedEventListener) handler).handle(this);
	}
	
	static Class classForName(String typeName) {
		try {
			return Class.forName(typeName);
		} catch (ClassNotFoundException x) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
		}
	}
	

	private static String xorDecode(char[] s) {
		int len = s.length;
		final int XOR_MASK_LEN = 5;
		int[] xorMasks = new int[XOR_MASK_LEN];
		xorMasks[0] = 0x00000074;
		xorMasks[1] = 0x00000049;
		xorMasks[2] = 0x00000007;
		xorMasks[3] = 0x0000002b;
		xorMasks[4] = 0x00000012;
		for (int pos=0; len > pos; pos++) {
			s[pos] ^= xorMasks[pos % XOR_MASK_LEN];
		}
		return new String(s).intern();
	}

	private static final String[] strings = {
		xorDecode(toXorSeed("")),
		xorDecode(toXorSeed("")),
		xorDecode(toXorSeed(""))
	};
	
	private static char[] toXorSeed(String s) {
			char[] result = s.toCharArray();
			if (result.length == 1) {
				result[0] = (char) (result[0] ^ 0x12); 
			}
			return result;
	}	
}

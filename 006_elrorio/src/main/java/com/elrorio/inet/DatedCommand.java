/*
 * Command that pairs a non-null Date with a label and hands itself to a DatedCommandHandler.
 * formatDate picks one of two public patterns according to whether the instant falls on a whole
 * second. getParametersString embeds that text and the label between fixed fragments.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DatedCommand extends Command {

	/**
	 * These two fields get their values from their initializers before the static block fills the
	 * strings table, because static initializers run in textual order.
	 */
	public static final String millisDatePattern = decryptString(decodeChars(""));
	public static final String secondsDatePattern = decryptString(decodeChars(""));
	private final Date date;
	private final String label;

	public DatedCommand(Session session, Date date, String label) {
		super(session);
		Assert.notNull(date);
		// The Date is stored and returned by reference, and Date is mutable, so a caller who
		// changes it also changes what formatDate prints.
		this.date = date;
		Assert.isValidString(label);
		this.label = label;
	}

	public Date getDate() {
		return date;
	}

	public String formatDate() {
		// getTime() % 1000 decides the pattern: 2000 ms gives 0 and uses the seconds pattern,
		// while 1500 ms gives 500 and uses the millis one. A pre-epoch value of -1500 gives -500,
		// which also uses millis. A new formatter on each call avoids sharing SimpleDateFormat,
		// which is not thread-safe, and it uses the default locale and time zone.
		SimpleDateFormat format = date.getTime() % 1000 == 0 ? new SimpleDateFormat(secondsDatePattern)
		    : new SimpleDateFormat(millisDatePattern);
		return format.format(date);
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return strings[0];
	}

	public String getParametersString() {
		return strings[1] + formatDate() + strings[2] + label;
	}

	protected void accept(EventHandler handler) {
		((DatedCommandHandler) handler).handle(this);
	}

	private static final String[] strings;
	static{
		final String[] str = new String[3];
		str[0] = decryptString(decodeChars(""));
		str[1] = decryptString(decodeChars(""));
		str[2] = decryptString(decodeChars(""));
		strings = str;
	}
	private static char[] decodeChars(String str){
		char[] value = str.toCharArray();
		if (value.length == 1) {
			value[0] ^= 77;
		}
		return value;
	}
	// XOR-decodes an obfuscated string literal
	private static String decryptString(char[] value){
		char[] temp = value;
		for (int i = 0, length = value.length; i < length; i++) {
			char prefix = 'M';
			switch (i % 5) {
				case 0:
					prefix = '\u001F';
					break;
				case 1:
					prefix = 'F';
					break;
				case 2:
					prefix = 'a';
					break;
				case 3:
					prefix = 'a';
					break;
			}
			value[i] = (char) (temp[i] ^ prefix);
		}
		return new String(value).intern();
	}
	static Class handlerClass;
	static Class loadClass(String str){
		try {
			return Class.forName(str);
		}
		catch (ClassNotFoundException ex) {
			// A missing class becomes a NoClassDefFoundError with the ClassNotFoundException as
			// its cause, so callers need no checked-exception handling.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}

}

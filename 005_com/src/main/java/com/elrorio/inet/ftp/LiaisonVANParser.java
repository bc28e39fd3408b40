package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

/*
* FtpFileParser for a VAN parsing.
*
*/
public class LiaisonVANParser implements FtpFileParser {

	private static final String[] patterns;

	private static final String[] monthNames;
	private Locale locale = Locale.US;

	static {
		String[] decoded = new String[19];
		int count = unpack("", '\u0005', 90, decoded, 0);
		unpack("", '\u0010', 62, decoded, count);
		patterns = decoded;
		monthNames = new String[] {patterns[6], patterns[7], patterns[5], patterns[14], patterns[10], patterns[1], patterns[18], patterns[12], patterns[15], patterns[11], patterns[13], patterns[16]};
	}

	public LiaisonVANParser() {
	}

	/**
	 * Splits a packed string into chunks (the first of the given length, each following one
	 * prefixed by its length character), decrypts them and stores them from the given index on.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int index) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			target[index++] = decrypt(packed.substring(pos, Math.min(pos + length, packed.length())), key);
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static String decrypt(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int j = 0; j < chars.length; j++) {
			int mask;
			switch (j % 7) {
				case 0:
					mask = 120;
					break;
				case 1:
					mask = 70;
					break;
				case 2:
					mask = 84;
					break;
				case 3:
					mask = 73;
					break;
				case 4:
					mask = 36;
					break;
				case 5:
					mask = 5;
					break;
				default:
					mask = 28;
					break;
			}
			chars[j] = (char) (chars[j] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

	@Override
	public Enumeration parse(BufferedReader is) throws IOException {
		Vector ftpFiles = new Vector();
		String line;
		while ((line = is.readLine()) != null) {
			FtpFile f = parseLine(line);
			if (f != null) {
				ftpFiles.addElement(f);
			}
		}
		return ftpFiles.elements();
	}

	public java.util.Date getDateTime(FtpFile f, java.util.TimeZone timeZone, java.util.Locale locale) throws java.text.ParseException {
		java.util.Date date = null;
		try {
			SimpleDateFormat sdf = null;
			try {
				sdf = locale != null ? new SimpleDateFormat(patterns[3], locale) : new SimpleDateFormat(patterns[4], java.util.Locale.US);
				if (timeZone != null) {
					sdf.setTimeZone(timeZone);
				}
				date = sdf.parse(f.getDate() + " " + f.getTime());
				GregorianCalendar calendar = new GregorianCalendar();
				int year = calendar.get(calendar.YEAR);
				calendar.setTime(date);
				calendar.set(calendar.YEAR, year);
				date = rollBackYearIfFuture(calendar.getTime(), calendar, year);
			} catch (ParseException e) {
				if (locale != null) {
					sdf = new SimpleDateFormat(patterns[17], locale);
				} else {
					sdf = new SimpleDateFormat(patterns[9], java.util.Locale.US);
				}
				date = sdf.parse(f.getDate() + " " + f.getTime());
			}
		} catch (ParseException pe) {
			throw pe;
		}
		return date;
	}

	/**
	 * Moves the date to the year before the given one when its month lies after the current month.
	 */
	private Date rollBackYear(Date date, int year) {
		java.util.Calendar currentDate = java.util.Calendar.getInstance();
		currentDate.setTime(new Date());
		java.util.Calendar nd = java.util.Calendar.getInstance();
		nd.setTime(date);
		if (nd.get(nd.MONTH) > currentDate.get(currentDate.MONTH)) {
			nd.set(currentDate.YEAR, year - 1);
			date = nd.getTime();
		}
		return date;
	}

	private Date rollBackYearIfFuture(Date date, Calendar calendar, int year) {
		java.util.Calendar currentDate = java.util.Calendar.getInstance();
		currentDate.setTime(new Date());
		if (date.after(new Date())) {
			calendar.set(calendar.YEAR, year - 1);
			date = calendar.getTime();
		}
		return date;
	}

	@Override
	public java.util.Date getDateTime(FtpFile f) throws java.text.ParseException {
		return getDateTime(f, null, null);
	}

	public FtpFile parseLine(String line) {
		try {
			StringReader sr = new StringReader(line);
			String owner = "";
			String userName = readWord(sr);
			String permission = readWord(sr);
			// skip the third field
			readWord(sr);
			String group = readWord(sr);

			long size = readNumber(sr);
			String fakeDate = readWord(sr);
			String[] fks = fakeDate.split("");
			String month = fks[0];
			String day = fks[1];
			String time = readWord(sr);

			String fileName = time + "" + userName;

			String date = formatMonth(month);
			time = reformatDate(day);
			boolean isDir = false;
			String link = "";
			int lnk = 0;
			return new FtpFile(fileName, size, group, permission, owner, date, time, isDir, lnk == 1, link, lnk, line, false);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private char readNonBlankChar(StringReader sr) throws Exception {
		int cc;
		try {
			// skip leading whitespace
			while ((cc = sr.read()) != -1 && Character.isWhitespace((char) cc)) {
			}
			return (char) cc;
		} catch (Exception io) {
			throw io;
		}
	}

	private String readWord(StringReader sr) throws Exception {
		StringBuffer buffer = new StringBuffer();
		int cc;
		buffer.append(readNonBlankChar(sr));
		while ((cc = sr.read()) != -1) {
			try {
				if (Character.isWhitespace(((char) cc))) {
					break;
				}
			} catch (Exception io) {
				throw io;
			}
			buffer.append((char) cc);
		}
		return buffer.toString();
	}

	private long readNumber(StringReader sr) throws Exception {
		StringBuffer buffer = new StringBuffer();
		int cc;
		buffer.append(readNonBlankChar(sr));
		while ((cc = sr.read()) != -1) {
			try {
				if (Character.isWhitespace(((char) cc))) {
					break;
				}
			} catch (Exception io) {
				throw io;
			}
			buffer.append((char) cc);
		}
		try {
			// the number must be followed by further fields
			if (cc == -1) {
				throw new Exception(patterns[2]);
			}
		} catch (Exception io) {
			throw io;
		}
		return Long.parseLong(buffer.toString());
	}

	private String formatMonth(String month) {
		int m = Integer.valueOf(month.substring(0, 2)).intValue();
		return monthNames[m - 1] + " " + month.substring(2);
	}

	private String reformatDate(String date) {
		return date.substring(0, 2) + "" + date.substring(2);
	}

	@Override
	public Date getFileDate(String date) throws ParseException {
		Date d = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat(patterns[0], Locale.US);
			d = df.parse(date);
			java.util.Calendar useDate = java.util.Calendar.getInstance();
			useDate.setTime(d);
			int year = useDate.getInstance().get(useDate.YEAR);
			useDate.set(useDate.YEAR, year);
			d = rollBackYearIfFuture(useDate.getTime(), useDate, year);
		} catch (ParseException pe) {
			try {
				SimpleDateFormat df = new SimpleDateFormat(patterns[8], Locale.US);
				d = df.parse(date);
				java.util.Calendar useDate = java.util.Calendar.getInstance();
				useDate.setTime(d);
				int year = useDate.getInstance().get(useDate.YEAR);
				useDate.set(useDate.YEAR, year);
				d = rollBackYearIfFuture(useDate.getTime(), useDate, year);
			} catch (ParseException e) {
				throw e;
			}
		}
		return d;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}

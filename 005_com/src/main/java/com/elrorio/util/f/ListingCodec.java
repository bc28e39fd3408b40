/*
 * Converts one directory listing entry to and from a single text line. format fills one line
 * pattern with the entry's type, nine permission letters, link count, owner, group, size, date and
 * name. parse splits a line with a delimiter pattern and reads those fields back in the same
 * order. It works out from the token values whether a group column is present, and accepts either
 * of two date layouts. Both directions use the same pair of date patterns, and the choice between
 * them depends on the current time.
 */
package com.elrorio.util.f;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Scanner;

public class ListingCodec {

	private static final Locale locale = Locale.US;
	private static final String recentDatePattern;
	private static final String olderDatePattern;
	private static final String timestampPattern;
	/**
	 * 183 days: 183 × 86,400,000 ms = 15,811,200,000 ms; formatDate compares an entry's age
	 * against this to pick a date pattern.
	 */
	private static final long SIX_MONTHS_MILLIS = 15811200000L;
	private static final String[] strings;

	// Decodes the obfuscated string constants
	static
	{
		// Builds the six pattern strings by XOR-ing each char with a key that cycles every five
		// positions (112, 89, 30, 38, 21); for example position 7 uses 7 % 5 = 2, so key 30.
		String[] encoded = { "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int mask;
				switch (pos % 5) {
					case 0:
						mask = 112;
						break;
					case 1:
						mask = 89;
						break;
					case 2:
						mask = 30;
						break;
					case 3:
						mask = 38;
						break;
					default:
						mask = 21;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ mask);
			}
			decoded[index] = new String(chars).intern();
		}
		recentDatePattern = decoded[0];
		olderDatePattern = decoded[1];
		timestampPattern = decoded[2];
		// strings keeps the last three: index 0 is the line pattern used by format, 1 the pattern
		// parse uses to join three date tokens, and 2 the scanner delimiter.
		strings = new String[] { decoded[3], decoded[4], decoded[5] };
	}

	/**
	 * The 16 arguments follow column order: type char, nine letter-or-dash chars as owner, group
	 * and other triplets, link count, owner, group, size, date text and name; the set-user-ID,
	 * set-group-ID and deletion flags are not written.
	 */
	public static String format(ListingEntry entry)
	{
		return String.format(strings[0],
			entry.fileType,
			readChar(entry.permissions.ownerCanRead),
			writeChar(entry.permissions.ownerCanWrite),
			executeChar(entry.permissions.ownerCanExecute),
			readChar(entry.permissions.groupCanRead),
			writeChar(entry.permissions.groupCanWrite),
			executeChar(entry.permissions.groupCanExecute),
			readChar(entry.permissions.otherCanRead),
			writeChar(entry.permissions.otherCanWrite),
			executeChar(entry.permissions.otherCanExecute),
			entry.linkCount,
			entry.owner,
			entry.group,
			entry.size,
			formatDate(entry.modifiedTime),
			entry.name);
	}
	
	public static ListingEntry parse(String line) throws IOException {
		// Any failure in here becomes an IOException that wraps the cause, for example a short
		// permission token, a missing token or a non-numeric link count.
		try {
			Scanner scanner = new Scanner(line).useDelimiter(strings[2]);

			String permissionsStr = scanner.next();
			// The first token needs at least ten chars: the type at index 0, then the owner, group
			// and other triplets; a shorter token makes charAt throw.
			char fileType = permissionsStr.charAt(0);

			PosixFilePermissions permissions = new PosixFilePermissions(
				isReadable( permissionsStr.charAt(1)),
				isWritable( permissionsStr.charAt(2)),
				isExecutable( permissionsStr.charAt(3)),
				isReadable( permissionsStr.charAt(4)),
				isWritable( permissionsStr.charAt(5)),
				isExecutable( permissionsStr.charAt(6)),
				isReadable( permissionsStr.charAt(7)),
				isWritable( permissionsStr.charAt(8)),
				isExecutable( permissionsStr.charAt(9)),
				false, false, false );  // setUid, setGid and sticky bits unsupported

			int linkCount = scanner.nextInt(10);
			String owner = scanner.next().trim();

			// The column after owner holds either the group or, when there is no group, the size;
			// the one after it is then either the size or the first date token.
			String str3 = scanner.next().trim();
			String str4 = scanner.next().trim();

			// Example: tokens "staff" and "4096" give group staff and size 4096; tokens "4096" and
			// "X" give an empty group, size 4096, and X is reused as the first date token.
			Long size = parseLong(str4);
			boolean hasGroup = size != null;
			String group;
			if ( size == null ) {
				group = "";
				// If this also fails, size stays null and the entry is built with size 0.
				size = parseLong(str3);
			}
			else
				group = str3;

			// Arguments are evaluated left to right, so with a group three more tokens are
			// consumed, and without one only two, since str4 already holds the first.
			String timestampStr =
				String.format(
					strings[1],
					hasGroup ? scanner.next() : str4,
					scanner.next(),
					scanner.next() );
			long modifedTime = parseDate( timestampStr );
			// Whatever is left of the line, trimmed, becomes the name, so delimiters inside a name
			// are kept; if no input remains, nextLine throws.
			String name = scanner.nextLine().trim();

			return new ListingEntry(
				fileType,
				permissions,
				linkCount,
				owner,
				group,
				size != null ? size : 0,
				modifedTime,
				name
			);
		} catch (Exception ex) {
			throw new IOException(ex);
		}
	}

	/**
	 * Returns null rather than throwing on non-numeric text, so parse can test which column holds
	 * the size.
	 */
	private static Long parseLong(String string) {
		try {
			return Long.valueOf(string);
		}
		catch (NumberFormatException e1) {
			return null;
		}

	}

	/**
	 * The three *Char methods write one bit as its letter or '-', and the is* methods read one
	 * back; only the exact letter counts as true, so a char such as 's' reads as false.
	 */
	private static char readChar(boolean can)
	{
		return (char) (can ? 'r' : '-' );
	}

	private static boolean isReadable( char ch1 ) {
		return ch1 == 'r';
	}

	private static char writeChar(boolean can)
	{
		return (char) (can ? 'w' : '-' );
	}

	private static boolean isWritable(char ch1) {
		return ch1 == 'w';
	}

	private static char executeChar(boolean can)
	{
		return (char) (can ? 'x' : '-');
	}

	private static boolean isExecutable(char ch1) {
		return ch1 == 'x';
	}

	/**
	 * A time less than 183 days before now gets the recent pattern. Any future time also gets it,
	 * because the difference is then negative. Every other time gets the older pattern. Each call
	 * builds its own SimpleDateFormat, so no formatter is shared between threads.
	 */
	private static String formatDate(long timeMillis) {
		SimpleDateFormat dateFormat =
			System.currentTimeMillis() - timeMillis < SIX_MONTHS_MILLIS
				? new SimpleDateFormat(recentDatePattern, locale)
				: new SimpleDateFormat(olderDatePattern, locale);

		return dateFormat.format( new Date(timeMillis) );
	}

	private static long parseDate(String dateStr) {
		// The recent pattern is tried first, and on success the parsed year is replaced by the
		// current year. Otherwise the older pattern is tried, and 0 is returned when neither
		// pattern matches.
		SimpleDateFormat dateFormat = new SimpleDateFormat(recentDatePattern, locale);
		Date date = parseWith(dateFormat, dateStr);
		if (date != null) {
			Calendar calendar = new GregorianCalendar();
			// The current year must be read before setTime overwrites the calendar with the parsed
			// date.
			int currentYear = calendar.get(Calendar.YEAR);
			calendar.setTime(date);
			calendar.set(Calendar.YEAR, currentYear);
			date = calendar.getTime();
		}
		else {
			dateFormat = new SimpleDateFormat(olderDatePattern, locale);
			date = parseWith(dateFormat, dateStr);
		}
		return date == null ? 0 : date.getTime();
	}

	/**
	 * Swallows any parse exception and returns null, which parseDate treats as the signal to fall
	 * back to the other pattern.
	 */
	private static Date parseWith(DateFormat dateFormat, String dateStr)  {
		try {
			return dateFormat.parse(dateStr);
		} catch ( Exception ex ) {
			return null;
		}
	}

	/**
	 * The class has only static methods, and this private constructor prevents instances.
	 */
	private ListingCodec() {
	}
	
}

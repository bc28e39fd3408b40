/*
 * Turns ls -l style listing lines into FtpFile entries and converts their date fields to Date
 * values. parse reads line by line and drops the lines that parseLine rejects for having fewer
 * than seven tokens. parseLine checks whether the sixth token is a month name in the configured
 * locale to decide whether a group column is present, and that choice shifts where the size, date
 * and name are found. The date methods use the locale and time zone passed to them; the locale set
 * by setLocale only steers the month-name check.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.http.ListingParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class UnixListingParser
	implements ListingParser
{

	public UnixListingParser()
	{
		locale = Locale.US;
	}

	/**
	 * The catch only rethrows, so a read error reaches the caller unchanged and no partial result
	 * is returned.
	 */
	public Enumeration parse(BufferedReader reader)
		throws IOException
	{
		Vector v = new Vector();
		String s = "";
		try
		{
			do
			{
				if((s = reader.readLine()) == null)
					break;
				FtpFile ftpfile = parseLine(s);
				if(ftpfile != null)
					v.addElement(ftpfile);
			} while(true);
		}
		catch(IOException it)
		{
			throw it;
		}
		return v.elements();
	}

	/**
	 * Pattern strings[1] is tried first; field 1 is Calendar.YEAR, read from a fresh calendar
	 * before setTime overwrites it. If that pattern fails, strings[0] is tried and its result is
	 * returned with the year unchanged. A failure there propagates.
	 */
	public Date parseEntryDate(FtpFile ftpfile, TimeZone timezone, Locale locale)
		throws ParseException
	{
		Date date;
		try
		{
			SimpleDateFormat simpledateformat = null;
			if(locale != null)
				simpledateformat = new SimpleDateFormat(strings[1], locale);
			else
				simpledateformat = new SimpleDateFormat(strings[1], Locale.US);
			if(timezone != null)
				simpledateformat.setTimeZone(timezone);
			Date date2 = simpledateformat.parse((new StringBuffer()).append(ftpfile.getDate()).append(" ").append(ftpfile.getTime()).toString());
			// Entries without a year are taken to be in the current year
			GregorianCalendar gregoriancalendar = new GregorianCalendar();
			int i = gregoriancalendar.get(1);
			gregoriancalendar.setTime(date2);
			gregoriancalendar.set(1, i);
			date = gregoriancalendar.getTime();
		}
		catch(ParseException parseex1)
		{
			SimpleDateFormat simpledateformat1 = null;
			if(locale != null)
				simpledateformat1 = new SimpleDateFormat(strings[0], locale);
			else
				simpledateformat1 = new SimpleDateFormat(strings[0], Locale.US);
			date = simpledateformat1.parse((new StringBuffer()).append(ftpfile.getDate()).append(" ").append(ftpfile.getTime()).toString());
		}
		return date;
	}

	public Date parseEntryDateDefault(FtpFile ftpfile)
		throws ParseException
	{
		return parseEntryDate(ftpfile, null, null);
	}

	// True when the sixth token is a month name, i.e. the listing has a group column
	private boolean hasMonthToken(String inLine)
	{
		boolean rc = true;
		StringTokenizer tokenizer = null;
		try
		{
			tokenizer = new StringTokenizer(inLine);
			for(int i = 0; i < 5; i++)
				tokenizer.nextToken();

			// A line with fewer than six tokens throws inside the try, which yields false.
			String token = tokenizer.nextToken().toLowerCase();
			if(token.length() != 3)
				return false;
			if(!isMonthAbbreviation(token))
				return false;
		}
		catch(Exception e)
		{
			rc = false;
		}
		return rc;
	}

	/**
	 * Formats the first day of each of the twelve months with pattern strings[4] in the configured
	 * locale and compares the result case-insensitively with the token.
	 */
	private boolean isMonthAbbreviation(String month)
	{
		boolean rc = false;
		Calendar today = Calendar.getInstance();
		String format = strings[4];
		SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
		// Field 5 is DAY_OF_MONTH. Pinning it to 1 keeps the month changes from rolling over:
		// setting February on the 31st would otherwise land in March.
		today.set(5, 1);
		for(int i = 0; i < 12; i++)
		{
			today.set(2, i);
			if(month.equalsIgnoreCase(formatter.format(today.getTime())))
			{
				rc = true;
				break;
			}
		}

		return rc;
	}

	private FtpFile parseLine(String entry)
	{
		boolean hasMonthToken = hasMonthToken(entry);
		StringTokenizer tokenizer = new StringTokenizer(entry);
		// Lines under seven tokens, such as the total line of a listing, yield null, and parse
		// skips them.
		if(tokenizer.countTokens() < 7)
			return (FtpFile)null;
		FtpFile ftpfile = new FtpFile("", entry, this);
		ftpfile.setPermissions(tokenizer.nextToken());
		// The second token is skipped.
		tokenizer.nextToken();
		ftpfile.setOwner(tokenizer.nextToken());
		String s1 = tokenizer.nextToken();
		// With a group column, the fourth token is the group and the fifth is the size. Without
		// one, the fourth token is the size and the group is set empty, which the name search
		// below relies on.
		if(hasMonthToken)
		{
			ftpfile.setGroup(s1);
			ftpfile.setSize(tokenizer.nextToken());
		} else
		{
			ftpfile.setGroup("");
			ftpfile.setSize(s1);
		}
		// The date gets the next two tokens joined by a space.
		ftpfile.setDate((new StringBuffer()).append(tokenizer.nextToken()).append(" ").append(tokenizer.nextToken()).toString());
		// Depending on its content, the following token is either appended to the date, with the
		// time set to strings[2], or kept as the time.
		String s2 = tokenizer.nextToken();
		if(s2.indexOf("") == -1)
		{
			ftpfile.setDate((new StringBuffer()).append(ftpfile.getDate()).append(" ").append(s2).toString());
			ftpfile.setTime(strings[2]);
		} else
		{
			ftpfile.setTime(s2);
		}
		// Find where the file name starts: after the 8th field, or the 7th without a group column
		StringTokenizer st2 = new StringTokenizer(entry, " ", true);
		int offset = 0;
		int fieldcount = 0;
		do
		{
			if(!st2.hasMoreTokens())
				break;
			String t = st2.nextToken();
			if(!t.equals(" "))
				fieldcount++;
			offset += t.length();
			// offset sums every token seen so far, spaces included. Once the last field before the
			// name is reached, the spaces after it are added too; the first non-space token ends
			// that inner loop without being added. For a line with a group column such as "-rw 1 u
			// g 5 Jan 2 09:00 a b", the eighth field is 09:00 and the name is "a b".
			if(fieldcount == 8 || fieldcount == 7 && ftpfile.getGroup().equals(""))
			{
				while(st2.hasMoreTokens() && st2.nextToken().equals(" ")) 
					offset++;
				break;
			}
		} while(true);
		String name = entry.substring(offset);
		// When strings[3] occurs in the name, the text from three characters past its start,
		// trimmed, becomes the link target, and the name keeps only what comes before it.
		if(name.indexOf(strings[3]) != -1)
		{
			ftpfile.setLinkTarget(name.substring(name.indexOf(strings[3]) + 3).trim());
			name = name.substring(0, name.indexOf(strings[3]));
		}
		ftpfile.setFilename(name);
		return ftpfile;
	}

	/**
	 * Both patterns parse in Locale.US, and the result takes the current year from a fresh
	 * Calendar. If the second pattern also fails, the error reaches the caller.
	 */
	public Date parseDate(String s)
		throws ParseException
	{
		SimpleDateFormat simpledateformat = null;
		Date date = null;
		try
		{
			simpledateformat = new SimpleDateFormat(strings[5], Locale.US);
			Date date2 = simpledateformat.parse(s);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date2);
			calendar.set(1, Calendar.getInstance().get(1));
			date = calendar.getTime();
		}
		catch(ParseException parseexception)
		{
			simpledateformat = new SimpleDateFormat(strings[6], Locale.US);
			Date date1 = simpledateformat.parse(s);
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime(date1);
			calendar2.set(1, Calendar.getInstance().get(1));
			date = calendar2.getTime();
		}
		return date;
	}

	/**
	 * Affects only the month-name check; the date methods take their locale as a parameter.
	 */
	public void setLocale(Locale newLocale)
	{
		locale = newLocale;
	}

	private Locale locale;
	private static final int MONTH_COUNT = 12;
	private static final String strings[] = {
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
		xorDecode(toXorChars(""))
	};

	private static char[] toXorChars(String xor)
	{
		char xorChars[] = xor.toCharArray();
		if(xorChars.length == 1)
			xorChars[0] = (char)(xor.charAt(0) ^ 0x29);
		return xorChars;
	}

	// Decodes an obfuscated string constant
	private static String xorDecode(char encoded[])
	{
		char decoded[] = encoded;
		int i = 0;
		for(int j = decoded.length; i < j; i++)
		{
			int key;
			switch(i % 5)
			{
			case 0:
				key = 30;
				break;
			case 1:
				key = 50;
				break;
			case 2:
				key = 45;
				break;
			case 3:
				key = 54;
				break;
			default:
				key = 41;
				break;
			}
			decoded[i] = (char)(decoded[i] ^ key);
		}

		return (new String(decoded)).intern();
	}
}

/*
 * Parses a directory listing whose lines hold a date, a time, either a directory marker or a size,
 * and a name, turning each line into an FtpFile. If the first line does not start with a digit,
 * the whole listing goes to a UnixListingParser instead. That parser is kept in unixParser and is
 * never cleared, so from then on parseEntryDate and parseDate on this instance delegate to it.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.http.ListingParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class DosListingParser
	implements ListingParser
{

	public DosListingParser()
	{
		unixParser = null;
	}

	/**
	 * Only the first line decides the format. On the fallback path nothing more is fetched: the
	 * lines already read are rebuilt into one string, each followed by strings[1], and parsed
	 * again from memory. An empty listing returns an empty enumeration and leaves unixParser
	 * unset.
	 */
	public Enumeration parse(BufferedReader reader)
		throws IOException
	{
		Vector vector = new Vector();
		String s = reader.readLine();
		if(s != null)
			if(Character.isDigit(s.charAt(0)))
			{
				FtpFile ftpfile1 = parseLine(s);
				if(ftpfile1 != null)
					vector.addElement(ftpfile1);
			} else
			{
				// Listing does not start with a date: hand the whole listing to the Unix parser
				StringBuffer stringbuffer = new StringBuffer();
				stringbuffer.append(s);
				stringbuffer.append(strings[1]);
				String s1;
				while((s1 = reader.readLine()) != null) 
				{
					stringbuffer.append(s1);
					stringbuffer.append(strings[1]);
				}
				StringReader stringreader = new StringReader(stringbuffer.toString());
				unixParser = new UnixListingParser();
				return unixParser.parse(new BufferedReader(stringreader));
			}
		String s2;
		while((s2 = reader.readLine()) != null) 
		{
			FtpFile ftpfile2 = parseLine(s2);
			if(ftpfile2 != null)
				vector.addElement(ftpfile2);
		}
		return vector.elements();
	}

	/**
	 * Joins the entry's date and time with one space and parses the result with pattern
	 * strings[4]. A null locale means Locale.US, and a null time zone keeps the JVM default.
	 */
	public Date parseEntryDate(FtpFile ftpfile, TimeZone timezone, Locale locale)
		throws ParseException
	{
		if(unixParser != null)
			return unixParser.parseEntryDate(ftpfile, timezone, locale);
		SimpleDateFormat simpledateformat = null;
		if(locale != null)
			simpledateformat = new SimpleDateFormat(strings[4], locale);
		else
			simpledateformat = new SimpleDateFormat(strings[4], Locale.US);
		if(timezone != null)
			simpledateformat.setTimeZone(timezone);
		return simpledateformat.parse((new StringBuffer()).append(ftpfile.getDate()).append(" ").append(ftpfile.getTime()).toString());
	}

	public Date parseEntryDateDefault(FtpFile ftpfile)
		throws ParseException
	{
		return parseEntryDate(ftpfile, null, null);
	}

	/**
	 * A line with fewer than three tokens makes the tokenizer throw NoSuchElementException, which
	 * propagates out of parse. The name comes from the raw line rather than from the tokenizer, so
	 * spaces inside it survive.
	 */
	private FtpFile parseLine(String entry)
	{
		StringTokenizer tokenizer = new StringTokenizer(entry);
		FtpFile ftpfile = new FtpFile("", entry, this);
		ftpfile.setDate(tokenizer.nextToken());
		ftpfile.setTime(tokenizer.nextToken());
		String s = tokenizer.nextToken();
		if(s.equalsIgnoreCase(strings[0]))
			ftpfile.setDirectory(true);
		else
			ftpfile.setSize(s);
		ftpfile.setFilename(getNameFromLine(entry));
		ftpfile.setListingFormat(1);
		return ftpfile;
	}

	private String getNameFromLine(String entry)
	{
		String s = null;
		int j = findNameOffset(entry);
		s = entry.substring(j);
		return s;
	}

	// Returns the offset of the fourth token (the file name), spaces included
	private int findNameOffset(String entry)
	{
		int i = 0;
		int j = 0;
		StringTokenizer stringtokenizer = new StringTokenizer(entry, " ", true);
		while(stringtokenizer.hasMoreElements()) 
		{
			String s = stringtokenizer.nextToken();
			if(s.equals(" "))
			{
				i++;
			} else
			{
				// The fourth non-space token ends the loop before its length is added, so i ends
				// at that token's start. For "a b  c d e", i is 7 when d is reached, and the name
				// becomes "d e" with its inner space kept.
				if(++j == 4)
					break;
				i += s.length();
			}
		}
		return i;
	}

	/**
	 * Tries pattern strings[3] first and then strings[2], both in the default locale. If the
	 * second pattern also fails, its ParseException reaches the caller.
	 */
	public Date parseDate(String s)
		throws ParseException
	{
		if(unixParser != null)
			return unixParser.parseDate(s);
		SimpleDateFormat simpledateformat = null;
		Date date = null;
		try
		{
			simpledateformat = new SimpleDateFormat(strings[3]);
			date = simpledateformat.parse(s);
		}
		catch(ParseException parseexception)
		{
			simpledateformat = new SimpleDateFormat(strings[2]);
			date = simpledateformat.parse(s);
		}
		return date;
	}

	private UnixListingParser unixParser;
	private static final String strings[] = {
		xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), 
	};

	private static char[] toXorChars(String xor)
	{
		char xorChars[] = xor.toCharArray();
		if(xorChars.length == 1)
			xorChars[0] = (char)(xor.charAt(0) ^ 0x14);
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
				key = 34;
				break;
			case 1:
				key = 76;
				break;
			case 2:
				key = 125;
				break;
			case 3:
				key = 122;
				break;
			default:
				key = 20;
				break;
			}
			decoded[i] = (char)(decoded[i] ^ key);
		}

		return (new String(decoded)).intern();
	}
}

/*
 * Parses Unix-style long listing lines into FtpFile entries and converts their date fields to Date
 * values. readEntries passes every line to parseLine and keeps the non-null results. parseLine
 * reads, in order, the permissions, one skipped field, owner, group, size, two date tokens and a
 * time token. Whatever tokens are left form the name. parseDate tries a pattern whose result is
 * given the current year and falls back to a second pattern; parseDateText uses a third pattern
 * and also forces the current year.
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

public class UnixListingParser2 implements ListingParser {

    private static final String[] DATE_FORMATS = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };
    
    public UnixListingParser2() {
    }

    public Enumeration readEntries(BufferedReader reader) throws IOException {
        FtpFile file = null;
        Vector entries = new Vector();
        String ln = "";

        while((ln = reader.readLine()) != null) {
            file = parseLine(ln);
            if (file != null) {
              entries.add(file);
            }
        }
        return entries.elements();


    }

    /**
     * Joins the date and time fields with one space and parses them with DATE_FORMATS[1], using
     * the given locale or else Locale.US, and the time zone if one is passed. On success the year
     * is replaced by the current year, read from a new GregorianCalendar in the default time zone.
     * If that pattern fails, DATE_FORMATS[2] is tried with the locale but without the time zone,
     * and its result keeps its own year. A failure there propagates.
     */
    public Date parseDate(FtpFile ftpFile, TimeZone tz, Locale locale) throws ParseException {
        Date rt = null;
        try{
          SimpleDateFormat formatter = null;
          if (locale != null) {
            formatter = new SimpleDateFormat(DATE_FORMATS[1], locale);
          }
          else {
            formatter = new SimpleDateFormat(DATE_FORMATS[1], Locale.US);
          }
          if (tz != null) {
            formatter.setTimeZone(tz);
          }

          rt = formatter.parse(new StringBuffer()
                                   .append(ftpFile.getDate())
                                   .append(" ")
                                   .append(ftpFile.getTime()).toString());
          // replace the parsed year with the current year
          Calendar aCalendar = new GregorianCalendar();
          int curYear = aCalendar.get(Calendar.YEAR); // current year
          aCalendar.setTime(rt);
          aCalendar.set(Calendar.YEAR, curYear);
          rt = aCalendar.getTime();
        } catch (ParseException pex) {
          SimpleDateFormat formatter = null;
          if (locale != null) {
            formatter = new SimpleDateFormat(DATE_FORMATS[2], locale);
          }
          else {
            formatter = new SimpleDateFormat(DATE_FORMATS[2], Locale.US);
          }
          rt = formatter.parse(new StringBuffer().append(ftpFile.getDate())
                                   .append(" ")
                                   .append(ftpFile.getTime()).toString());
        }
        return rt;
    }

    public Date parseDate(FtpFile ftpFile) throws ParseException {
        return parseDate(ftpFile, null, null);
    }

    private FtpFile parseLine(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line);
        int tokencount = tokenizer.countTokens();
        // A line with fewer than seven whitespace-separated tokens yields no entry, and
        // readEntries skips it.
        if (tokencount < 7) {
          return null;
        }

        FtpFile file = new FtpFile("", line, this);

        String permissions = tokenizer.nextToken();
        file.setPermission(permissions);

        // The second token is read only to move past it and is not stored.
        tokenizer.nextToken();
        file.setOwner(tokenizer.nextToken());

        file.setGroup(tokenizer.nextToken());
        file.setSize(tokenizer.nextToken());

        // The date field is built from two consecutive tokens joined with one space.
        file.setDate(new StringBuffer().append(tokenizer.nextToken()).append(" ").append(tokenizer.nextToken()).toString());

        String time = tokenizer.nextToken();
        // A time token that does not contain the marker string is replaced by the constant
        // DATE_FORMATS[0], so the time field is always set to something.
        if (time.indexOf("") == -1) {
          time = DATE_FORMATS[0];
        }
        file.setTime(time);

        // Remaining tokens are joined with single spaces and no trailing space, so a run of spaces
        // inside a name collapses to one.
        StringBuffer name = new StringBuffer();
        while(tokenizer.hasMoreTokens()) {
          name.append(tokenizer.nextToken());
          if (tokenizer.hasMoreTokens()) {
            name.append(" ");
          }
        }
        file.setFilename(name.toString());
        return file;
    }

    /**
     * Parses with DATE_FORMATS[3] in Locale.US and then sets the year to the current one. A
     * ParseException is swallowed here, so text that cannot be parsed returns null instead of
     * throwing, unlike parseDate.
     */
    public Date parseDateText(String dateText) throws ParseException {
        Date date = null;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMATS[3], Locale.US);
            date = formatter.parse(dateText);

            // replace the parsed year with the current year
            Calendar aCalendar = Calendar.getInstance();
            aCalendar.setTime(date);
            aCalendar.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR)); // current year
            date = aCalendar.getTime();
        } catch (ParseException e) {
        }

        return date;
    }
    
    private static char[] decodeChars(String pattern) {
      char[] temp = pattern.toCharArray();
      if (temp.length == 1) {
        temp[0] ^= 'F';
      }
      return temp;
    }
    
    /**
     * Each character is XORed in place with a key taken from its index modulo 5, and the interned
     * string is returned.
     */
    private static String decodeString(char[] temp) {
      for (int i = 0, length = temp.length, decodeValue = 'F'; i < length; i++) {
        switch(i % 5) {
          case 0: decodeValue = 'W'; break;
          case 1: decodeValue = '^'; break;
          case 2: decodeValue = 'o'; break;
          case 3: decodeValue = '\004'; break;
          default: decodeValue = 'F';
        }
        temp[i] = (char)(temp[i] ^ decodeValue);
      }
      return new String(temp).intern();
    }

}

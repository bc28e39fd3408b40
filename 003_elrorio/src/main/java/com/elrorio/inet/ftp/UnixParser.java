/*
 * Parses Unix-style FTP directory listing lines into FtpFile objects and turns their listed date
 * and time into Date values. parse reads lines and passes each to parseLine. parseLine checks the
 * field count, then reads from a StringReader, in order, the permissions, link count, owner,
 * group, size, date and name. Each read consumes the characters before the next field, so the
 * order of the calls matters. Date helpers put a year-less date in the current year and move it
 * back a year if that puts it in the future.
 */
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
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class UnixParser
  implements FtpFileParser
{
  /**
   * parseMonth upper-cases its token, compares it with each entry and returns the matching
   * position as the Calendar month. The twelve entries must therefore stay in calendar order,
   * stored in the case that the comparison expects.
   */
  private static final String[] monthNames = {
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")) };
  private Locale locale = Locale.US;
  private static final int monthCount = 12;
  private static final int daysInWeek = 7;
  /**
   * Message texts and date patterns, looked up by fixed index across the class. For example, 1 and
   * 2 are the getDateTime patterns and 3 and 4 the readDate formats, so reordering entries changes
   * which text each caller gets.
   */
  private static final String[] strings = {
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")), 
    decode(toXorBuffer("")) };

  /**
   * Collects one FtpFile per line that parses. Lines that parseLine rejects come back as null and
   * are left out, so a listing with header or summary lines still yields its file entries.
   */
  public Enumeration parse(BufferedReader reader)
    throws IOException
  {
    Vector files = new Vector();
    String line 
      = "";

    while ((line = reader.readLine()) != null) {
      FtpFile file = parseLine(line);
      if (file != null) files.addElement(file);
      // A nonzero FtpEvent.controlFlag ends the loop after the current line, returning only what
      // was collected so far.
      if (FtpEvent.controlFlag != 0) break;
    }

    return files.elements();
  }

  /**
   * Any failure, including a short line, a non-numeric size or an unknown month, is caught below
   * and turned into a null result instead of an exception.
   */
  public FtpFile parseLine(String line)
  {
    try {
      // The line is split on single spaces and needs at least eight tokens; for example,
      // "drwxr-xr-x 2 user group 4096 Jan 5 12:00 dir" has nine.
      if (!hasMinimumFields(line))
        throw new Exception(strings[6]);

      StringReader reader = new StringReader(line);
      String permissions 
        = readToken(reader);
      String numDirectoryReferences = readToken(reader);

      String user = readToken(reader);
      String group = readToken(reader);

      // readLongToken also throws if the number ends the line, because a date and name must still
      // follow it.
      long size = readLongToken(reader);
      UnixParserDate date = readDate(reader);

      // For a link, readName stops at the marker held in strings[7], and the second call reads the
      // rest of the line as the link target; for other entries the first call takes the whole
      // remainder and linkFile comes back empty.
      String name = readName(reader, isSymbolicLink(permissions));
      String linkFile = readName(reader, false);

      return (new FtpFile(name, size, user, group, permissions, date
        .getFormattedDateAsString(), date
        .getFormattedDateAsString(strings[5]), isDirectory(permissions), isSymbolicLink(permissions), linkFile, 0, line, 
        date
        .isYearSet()));
    } catch (Exception e) {
      e.printStackTrace(); }
    return null;
  }

  /**
   * Skips leading whitespace, then reads up to the next whitespace character, which is consumed as
   * well; the next read therefore starts past that separator.
   */
  private String readToken(StringReader reader)
    throws Exception
  {
    StringBuffer buf = new StringBuffer();

    int ch = 0;

    buf.append(readNonWhitespace(reader));

    while ((ch = reader.read()) != -1 && !Character.isWhitespace((char)ch)) {
      buf.append((char)ch);
      if (FtpEvent.controlFlag != 0) break;
    }

    return buf.toString();
  }

  private long readLongToken(StringReader reader) throws Exception
  {
    StringBuffer sbuffer = new StringBuffer();

    int ch = -1;

    sbuffer.append(readNonWhitespace(reader));

    while ((ch = reader.read()) != -1) {
      if (Character.isWhitespace((char)ch) || FtpEvent.controlFlag != 0) break;
      sbuffer.append((char)ch);
    }

    // The number must be followed by more of the line
    if (ch == -1) {
      throw new Exception(strings[8]);
    }

    // A token such as "4k" makes Long.parseLong throw NumberFormatException, which parseLine
    // catches.
    return Long.parseLong(sbuffer.toString());
  }

  private String readName(StringReader reader, boolean isLink)
    throws Exception
  {
    StringBuffer buf = new StringBuffer();

    int ch = -1;
    while ((ch = reader.read()) != -1) {
      // The check runs before each new character is appended. It stops once the strings[7] marker
      // is found starting four characters before the end of what has been read, so the marker
      // stays in the name and the rest of the line is left in the reader.
      if (isLink && (FtpEvent.controlFlag == 0) && (buf.lastIndexOf(strings[7]) == buf.length() - 4)) break;
      buf.append((char)ch);
      if (FtpEvent.controlFlag != 0) break; }

    return buf.toString();
  }

  /**
   * Reads three tokens: the month, the day of the month, and a last field that is either a year or
   * an hour:minute time.
   */
  private UnixParserDate readDate(StringReader reader)
    throws Exception
  {
    String month = readToken(reader);
    String date = readToken(reader);
    String year = readToken(reader);

    Calendar cal = Calendar.getInstance();
    // Calendar field 2 is MONTH and 5 is DAY_OF_MONTH; the calendar starts from the current
    // moment, so any field not set here keeps its current value.
    cal.set(2, parseMonth(month));
    cal.set(5, Integer.parseInt(date));

    String format = null;
    // 58 is the code of ':', so its presence marks the last field as a time rather than a year.
    int i = year.indexOf(58);
    boolean yearSet = false;

    // The last field holds either a year or a time of day
    if (FtpEvent.controlFlag != 0) {
      format = strings[3];
    } else if (i == -1) {
      yearSet = true;
      cal.set(1, Integer.parseInt(year));
      format = strings[4];
    } else {
      // For "14:30", i is 2, so the hour (field 11, HOUR_OF_DAY) becomes 14 and the minute (field
      // 12) becomes 30. The year stays the current one and yearSet stays false.
      cal.set(11, Integer.parseInt(year.substring(0, i)));
      cal.set(12, Integer.parseInt(year.substring(i + 1)));
      format = strings[3];
    }

    return new UnixParserDate(this, cal.getTime(), format, yearSet);
  }

  /**
   * Returns 0 to 11 to match Calendar's month numbering; no match throws with the unmatched token
   * in the message.
   */
  private int parseMonth(String month)
    throws Exception
  {
    month = month.toUpperCase();

    for (int i = 0; i < monthNames.length; ++i) {
      boolean found = monthNames[i].equals(month);
      if (FtpEvent.controlFlag != 0)
        return found ? 1 : 0;
      if (found)
        return i;
    }

    throw new Exception(strings[0] + month);
  }

  private boolean isDirectory(String str)
  {
    return str.startsWith("");
  }

  private boolean isSymbolicLink(String str) {
    return str.startsWith("");
  }

  /**
   * Consumes whitespace and returns the first non-whitespace character, which readToken and
   * readLongToken place at the front of their buffers.
   */
  private char readNonWhitespace(StringReader reader)
    throws Exception
  {
    int ch;
    while ((ch = reader.read()) != -1) {
      boolean flag = Character.isWhitespace((char)ch);
      if (FtpEvent.controlFlag != 0)
        return (char)(flag ? 1 : 0);
      if (!flag)
      {
        break; }
    }
    return (char)ch;
  }

  public Date getDateTime(FtpFile file)
    throws ParseException
  {
    return getDateTime(file, null, null);
  }

  /**
   * Joins the entry's date and time with a space and parses them with pattern strings[1]. The
   * locale defaults to US, and the time zone is applied only when one is given.
   */
  public Date getDateTime(FtpFile file, TimeZone timeZone, Locale locale)
    throws ParseException
  {
    SimpleDateFormat dateFormat = null;
    Date modDate = null;
    try
    {
      if (locale != null)
        dateFormat = new SimpleDateFormat(strings[1], locale);
      else {
        dateFormat = new SimpleDateFormat(strings[1], Locale.US);
      }

      if (timeZone != null) {
        dateFormat.setTimeZone(timeZone);
      }
      Date rawFileTime = dateFormat.parse(file.getDate() + " " + file.getTime());

      // The year parsed from the text is replaced with the current year before rollYearIfFuture
      // runs. A month later than now therefore ends up in the previous year.
      Calendar cal = new GregorianCalendar();
      int currentYear = cal.get(1);
      cal.setTime(rawFileTime);
      cal.set(1, currentYear);
      rawFileTime = cal.getTime();

      modDate = rollYearIfFuture(rawFileTime, cal, currentYear);

      return modDate; } catch (ParseException pe) {
    }

    // Fall back to the second pattern
    if (FtpEvent.controlFlag == 0) {
      // With a locale given, the second pattern is tried in that locale first. A ParseException
      // from that attempt propagates to the caller.
      if (locale != null) {
        dateFormat = new SimpleDateFormat(strings[2], locale);
        String date = file.getDate() + " " + file.getTime();
        modDate = dateFormat.parse(date);
        if (FtpEvent.controlFlag == 0) return modDate;
      }
      dateFormat = new SimpleDateFormat(strings[2], Locale.US);
    }

    String date = file.getDate() + " " + file.getTime();
    modDate = dateFormat.parse(date);

    return modDate;
  }

  public void setLocale(Locale locale)
  {
    this.locale = locale;
  }

  // Moves a date that lies in the future back by one year
  private Date rollYearIfFuture(Date dateToCheck, Calendar cal, int year) {
    Calendar presentDate = Calendar.getInstance();
    presentDate.setTime(new Date());

    if (FtpEvent.controlFlag == 0) {
      // cal already holds the checked date, so changing only its year keeps the month, day and
      // time; presentDate is not used by this check.
      if (dateToCheck.after(new Date())) {
        cal.set(1, year - 1);
        dateToCheck = cal.getTime(); }
    }
    return dateToCheck;
  }

  private Date adjustYearIfFutureMonth(Date dateToCheck, int year)
  {
    Calendar presentDateCal = Calendar.getInstance();
    presentDateCal.setTime(new Date());

    Calendar fileDateCal = Calendar.getInstance();
    fileDateCal.setTime(dateToCheck);

    int field = 2;
    if (FtpEvent.controlFlag == 0)
    {
      if (fileDateCal.get(2) <= presentDateCal.get(2)) return dateToCheck;
      field = 1;
    }
    fileDateCal.set(field, year - 1);
    dateToCheck = fileDateCal.getTime();

    return dateToCheck;
  }

  /**
   * Tries pattern strings[10], and on a ParseException pattern strings[3], both in US locale.
   * Either result is moved into the current year and rolled back a year if it lies in the future,
   * and a failure of the second pattern reaches the caller.
   */
  public Date getFileDate(String date)
    throws ParseException
  {
    Date modDate = null;
    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat(strings[10], Locale.US);
      Date rawFileTime = dateFormat.parse(date);

      Calendar cal = Calendar.getInstance();
      cal.setTime(rawFileTime);

      int year = Calendar.getInstance().get(1);
      cal.set(1, year);
      rawFileTime = cal.getTime();

      modDate = rollYearIfFuture(rawFileTime, cal, year); } catch (ParseException pe) {
      SimpleDateFormat dateFormat;
      Date rawFileTime; Calendar cal; int year; dateFormat = new SimpleDateFormat(strings[3], Locale.US);
      rawFileTime = dateFormat.parse(date);

      cal = Calendar.getInstance();
      cal.setTime(rawFileTime);

      year = Calendar.getInstance().get(1);
      cal.set(1, year);
      rawFileTime = cal.getTime();

      modDate = rollYearIfFuture(rawFileTime, cal, year);
    }

    return modDate;
  }

  private boolean hasMinimumFields(String line)
  {
    boolean isGoodLine = true;

    StringTokenizer tokenizer = new StringTokenizer(line, " ", false);

    int tokenCount = tokenizer.countTokens();

    if (FtpEvent.controlFlag != 0) return (tokenCount & 1) != 0;

    // Seven or fewer space-separated tokens cannot hold every field that parseLine reads, so the
    // line is rejected before any reading starts.
    if (tokenCount < 8) isGoodLine = false;

    return isGoodLine;
  }

  private boolean isMonthField(String itemToCheck)
  {
    try {
      StringTokenizer tokens = new StringTokenizer(itemToCheck);
      String item = "";
      int i = 0;
      // Skip the first five fields
      while (i < 5)
      {
        item = tokens.nextToken();
        if (FtpEvent.controlFlag != 0) break;
        ++i;
      }

      if (FtpEvent.controlFlag == 0)
        item = tokens.nextToken().toLowerCase();

      int length = item.length();
      boolean isMonth = false;

      if (FtpEvent.controlFlag != 0)
        return (length & 1) != 0;

      if (length != 3)
        return false;

      isMonth = isMonthAbbreviation(item);
      return isMonth;
    }
    catch (Exception e) {
    }
    return false;
  }

  private boolean isMonthAbbreviation(String toCheck)
  {
    Calendar cal = Calendar.getInstance();
    String pattern = strings[9];
    SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
    cal.set(5, 1);
    int i = 0;
    while (i < 12)
    {
      cal.set(2, i);

      String modifiedValue = dateFormat.format(cal.getTime());

      if (FtpEvent.controlFlag != 0)
        break;

      boolean isMonth = toCheck.equalsIgnoreCase(modifiedValue) ? true : false;

      if (isMonth)
        return true;
      ++i;
    }

    return false;
  }

  /**
   * Only a one-character input gets this extra XOR, applied before decode runs; longer inputs are
   * returned unchanged.
   */
  private static char[] toXorBuffer(String s) {
    char[] buf = s.toCharArray();
    if (buf.length == 1)
      buf[0] ^= '\033';
    return buf;
  }

  // Decodes a string constant with a repeating five-character XOR key
  private static String decode(char[] buf) {
    int len = buf.length;
    for (int i = 0; i < len; ++i) {
      char xor;
      // The key depends on the index modulo 5, so characters 0, 5, 10 and so on share one key
      // value.
      switch (i % 5) {
      case 0:
        xor = '\002';
        break;
      case 1:
        xor = 'm';
        break;
      case 2:
        xor = '/';
        break;
      case 3:
        xor = '\036';
        break;
      default:
        xor = '\033';
      }

      buf[i] = ((char)(buf[i] ^ xor));
    }
    // Interning returns the canonical String instance, so equal constants across the class share a
    // single object.
    return new String(buf).intern();
  }
}

/*
 * Parses a directory listing into FtpFile objects and converts their date text into Date values.
 * Each line holds permissions, an ignored field, owner, group, size, two date tokens, a time token
 * and a filename. getDateTime parses date plus time with dateFormats[0], then replaces the year
 * with the current one, and falls back to dateFormats[1] without that change. getFileDate applies
 * the same year replacement using dateFormats[2].
 */
package com.elrorio.inet.ftp;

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

public class ConnectEnterpriseParser implements FtpFileParser {

  /**
   * Indexes 0 and 1 serve getDateTime and index 2 serves getFileDate. parseLine uses index 3 as
   * time text when the time token lacks its marker.
   */
  private static String[] dateFormats;
  static {
    dateFormats = new String[]{
      "".toString().intern(),
      "".toString().intern(),
      "".toString().intern(),
      "".toString().intern()
    };
  }

  /**
   * Works like the listing loop in AS400Parser: null lines from parseLine are skipped, and entries
   * keep their listing order.
   */
  public Enumeration parse(BufferedReader contents) throws IOException {
    Vector fileVector;
    Enumeration files;
    FtpFile file;
    String line;

    fileVector = new Vector();
    line = "";
    while (true) {
      line = contents.readLine();
      if (line == null) break;

      file = parseLine(line);
      if (file == null) continue;
      if (FtpEvent.controlFlag != 0) break;

      fileVector.add(file);
    }

    files = fileVector.elements();
    return files;
  }

  /**
   * A null locale means Locale.US, and a null tz leaves the formatter's default zone.
   */
  public Date getDateTime(FtpFile file, TimeZone tz, Locale locale) throws ParseException {
    Date test2 = null;
    SimpleDateFormat formatted_date = null;
    try {
      if (locale != null) {
        formatted_date = new SimpleDateFormat(dateFormats[0], locale);
      } else {
        formatted_date = new SimpleDateFormat(dateFormats[0], Locale.US);
      }
      // The time zone is set only on the first formatter; the fallback formatters do not receive
      // it.
      if (tz != null) formatted_date.setTimeZone(tz);
      Date out = formatted_date.parse(new StringBuffer().append(file.getDate()).append(" ").append(file.getTime()).toString());

      Calendar c = new GregorianCalendar();
      int year = c.get(Calendar.YEAR);

      c.setTime(out);
      // The parsed year is overwritten with the current year from a default calendar. A result in
      // 1970, for example, keeps its month, day and time but moves to this year.
      c.set(Calendar.YEAR, year);
      test2 = c.getTime();
    } catch (ParseException e) {
      if (FtpEvent.controlFlag == 0) {
        if (locale != null) {
          formatted_date = new SimpleDateFormat(dateFormats[1], locale);
          test2 = formatted_date.parse(new StringBuffer().append(file.getDate()).append(" ").append(file.getTime()).toString());
          return test2;
        }
        formatted_date = new SimpleDateFormat(dateFormats[1], Locale.US);
      }

      test2 = formatted_date.parse(new StringBuffer().append(file.getDate()).append(" ").append(file.getTime()).toString());
      return test2;
    }
    return test2;
  }

  public Date getDateTime(FtpFile file) throws ParseException {
    return getDateTime(file, null, null);
  }

  private FtpFile parseLine(String line) {
    StringTokenizer tokenizer;
    StringBuffer filename;
    FtpFile file;

    tokenizer = new StringTokenizer(line);
    // Lines with fewer than seven tokens, such as headers or blank lines, return null.
    if (tokenizer.countTokens() < 7) return null;

    file = new FtpFile("", line, this);
    file.setPermission(tokenizer.nextToken());
    // The second column is read and discarded.
    tokenizer.nextToken();
    file.setOwner(tokenizer.nextToken());
    file.setGroup(tokenizer.nextToken());
    file.setFilesize(tokenizer.nextToken());
    // The date is two tokens joined by one space.
    file.setDate(new StringBuffer().append(tokenizer.nextToken()).append(" ").append(tokenizer.nextToken()).toString());

    String temp = tokenizer.nextToken();

    if (FtpEvent.controlFlag == 0) {
      // The token is stored as the time only when it contains the marker; otherwise the time
      // becomes dateFormats[3] and the token is not kept.
      if (temp.indexOf("") != -1) file.setTime(temp); else file.setTime(dateFormats[3]);
    } else {
      file.setTime(temp);
    }

    filename = new StringBuffer();
    // Joins the remaining tokens with single spaces and adds no trailing space.
    while (tokenizer.hasMoreTokens()) {
      filename.append(tokenizer.nextToken());
      if (!tokenizer.hasMoreTokens()) break;
      filename.append(" ");
      if (FtpEvent.controlFlag != 0) return file;
    }

    file.setFilename(filename.toString());
    return file;
  }

  /**
   * A ParseException is swallowed here, so an unparseable date returns null instead of throwing.
   * On success the year is set to the current year.
   */
  public Date getFileDate(String date) throws ParseException {
    Date fileDate = null;
    try {
      SimpleDateFormat formatted_date = new SimpleDateFormat(dateFormats[2], Locale.US);
      fileDate = formatted_date.parse(date);

      Calendar c = Calendar.getInstance();
      c.setTime(fileDate);
      Calendar now = Calendar.getInstance();
      int year = now.get(Calendar.YEAR);
      c.set(Calendar.YEAR, year);

      fileDate = c.getTime();
    } catch (ParseException e) {

    }
    return fileDate;
  }
}

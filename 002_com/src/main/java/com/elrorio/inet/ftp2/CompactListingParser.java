/*
 * Turns listing lines of the form group, size, date, time, type token and name into FtpFile
 * entries. readEntries reads until end of stream and keeps only the entries parseLine accepts.
 * parseLine rejects a line with fewer than six tokens or with a type token that matches neither of
 * the two static type constants. parseDate and parseDateText each try one date pattern and fall
 * back to a second. The type constants and date patterns are static fields built by the decode
 * helpers.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.http.ListingParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class CompactListingParser implements ListingParser {

  public CompactListingParser() {
  }

  public Enumeration readEntries(BufferedReader reader) throws IOException {
    String entryLine = null;
    FtpFile ftpFile = null;
    Vector entries = new Vector();

    while ( (entryLine = reader.readLine()) != null) {
      ftpFile = parseLine(entryLine);
      if (ftpFile != null) {
        entries.add(ftpFile);
      }
    }
    return entries.elements();
  }

  /**
   * The six-token check makes sure the five nextToken calls below succeed and that at least one
   * token is left for the name. The entry starts with an empty name and the whole line as its raw
   * text, and this parser is handed to it.
   */
  private FtpFile parseLine(String line) {
    StringTokenizer tokenizer = new StringTokenizer(line);
    int tokencount = tokenizer.countTokens();
    if (tokencount < 6) {
      return null;
    }

    FtpFile ftpFile = new FtpFile("", line, this);

    ftpFile.setGroup(tokenizer.nextToken());
    ftpFile.setSize(tokenizer.nextToken());

    ftpFile.setDate(tokenizer.nextToken());
    ftpFile.setTime(tokenizer.nextToken());

    String typeStr = tokenizer.nextToken();
    // An unrecognised type token drops the whole line rather than storing an entry with a guessed
    // type.
    if (isUnknownType(typeStr)){
      return null;
    }

    // set to file or directory entry
    ftpFile.setFile(isFileEntry(typeStr));

    // set the rest of line to name field
    ftpFile.setFilename(joinRemaining(tokenizer));
    return ftpFile;
  }

  /**
   * Rejoins every remaining token with single spaces, so a name written with runs of spaces comes
   * back with one space between words. The leading space added before the first token is removed
   * by trim.
   */
  private String joinRemaining(StringTokenizer tokenizer) {
    String name = "";
    while(tokenizer.hasMoreElements()) {
      name = new StringBuffer().append(name).append(" ").append(tokenizer.nextToken()).toString();
    }
    return name.trim();
  }

  /**
   * A type token starting with ENTRY_PREFIX marks a directory, and anything else counts as a file.
   * Because isUnknownType runs first in parseLine, only the two accepted tokens reach here.
   */
  private boolean isFileEntry(String typeStr) {
    return typeStr.startsWith(ENTRY_PREFIX) ? false : true;
  }

  private boolean isUnknownType(String typeStr) {
    boolean ret = true;
    if (typeStr.equals(ALTERNATE_TYPE) || typeStr.equals(ENTRY_PREFIX)) {
      ret = false;
    }
    return ret;
  }

  /**
   * Tries DATE_FORMATS[3] first and DATE_FORMATS[2] only if that fails. A failure of the second
   * pattern propagates as ParseException.
   */
  public Date parseDateText(String dateText) throws ParseException {
    Date date = null;

    try {
      date = (new SimpleDateFormat(DATE_FORMATS[3])).parse(dateText);
    }catch (ParseException ex) {
      date = (new SimpleDateFormat(DATE_FORMATS[2])).parse(dateText);
    }

    return date;
  }

  /**
   * Joins the entry's date and time with one space and parses the result with DATE_FORMATS[0],
   * falling back to DATE_FORMATS[1]. A new SimpleDateFormat is created on every call, so no
   * formatter instance is shared between calls.
   */
  public Date parseDate(FtpFile ftpFile) throws ParseException {
    Date date = null;
    try {
      date = (new SimpleDateFormat(DATE_FORMATS[0]))
          .parse(new StringBuffer()
                               .append(ftpFile.getDate())
                               .append(" ")
                               .append(ftpFile.getTime()).toString());
    }catch(ParseException ex) {
      date = (new SimpleDateFormat(DATE_FORMATS[1]))
          .parse(new StringBuffer().append(ftpFile.getDate())
                                   .append(" ")
                                   .append(ftpFile.getTime()).toString());
    }

    return date;
  }
  
  private static char[] decodeChars(String pattern) {
    char[] temp = pattern.toCharArray();
    if (temp.length == 1) {
      temp[0] ^= '=';
    }
    return temp;
  }
  
  /**
   * Each character is XORed in place with a key chosen by its index modulo 5.
   */
  private static String decodeString(char[] temp) {
    for (int i = 0, length = temp.length, decodeValue = '='; i < length; i++) {
      switch(i % 5) {
        case 0: decodeValue = '\u0010'; break;
        case 1: decodeValue = '1'; break;
        case 2: decodeValue = '\u001d'; break;
        case 3: decodeValue = '?'; break;
        default: decodeValue = '=';
      }
      temp[i] = (char)(temp[i] ^ decodeValue);
    }
    return new String(temp).intern();
  }
  private static final String ENTRY_PREFIX = decodeString(decodeChars(""));
  private static final String ALTERNATE_TYPE = decodeString(decodeChars(""));
  private static final String[] DATE_FORMATS = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };
}

/*
 * Turns an FTP directory listing, read line by line, into FtpFile entries and converts their date
 * and time text into Date values. parse hands each line to parseLine. parseLine splits the line on
 * whitespace and fills group, size, date and time from the first four tokens. It uses the fifth
 * token as an entry type that decides whether the line is skipped and whether it is a directory,
 * and joins the rest into the filename. Each date conversion tries one pattern from dateFormats
 * and falls back to a second one on ParseException.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class AS400Parser implements FtpFileParser {

  /**
   * Type tokens compared against the fifth column of a listing line; they are set once in the
   * static block.
   */
  private static final String fileType;
  private static final String directoryType;
  /**
   * getFileDate tries index 1 and then index 0; getDateTime tries index 2 and then index 3, so the
   * order of entries matters.
   */
  private static String[] dateFormats;

  static {
    directoryType = "".toString().intern();
    fileType = "".toString().intern();
    dateFormats = new String[]{
      "".toString().intern(),
      "".toString().intern(),
      "".toString().intern(),
      "".toString().intern(),
    };
  }

  /**
   * Lines for which parseLine returns null are dropped. Reading ends at end of stream, or once
   * FtpEvent.controlFlag is nonzero after a parsed line, in which case that line is not added.
   * IOException from the reader propagates, and the entries come back in listing order.
   */
  public Enumeration parse(BufferedReader contents) throws IOException {
    Enumeration files;
    Vector fileVector;
    FtpFile file;
    String line;

    fileVector = new Vector();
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

  private FtpFile parseLine(String line) {
    StringTokenizer tokenizer = new StringTokenizer(line);
    // Six tokens are needed: four fields, the type and at least one filename token. An empty line
    // has zero tokens and yields null.
    if (tokenizer.countTokens() < 6) return null;

    FtpFile file = new FtpFile("", line, this);
    file.setGroup(tokenizer.nextToken());
    file.setFilesize(tokenizer.nextToken());
    file.setDate(tokenizer.nextToken());
    file.setTime(tokenizer.nextToken());

    // The type token, which decides both skipping and the directory flag.
    String temp = tokenizer.nextToken();
    if (FtpEvent.controlFlag == 0) {
      if (isSkippedEntry(temp)) return null;

      file.setDirectory(isDirectory(temp));
    }

    // Filenames may contain spaces; they are rebuilt from the remaining tokens, so a run of
    // several spaces becomes one.
    file.setFilename(joinRemainingTokens(tokenizer));
    return file;
  }

  /**
   * Puts a space before each token and trims at the end. For example, tokens "my" and "file" build
   * " my file", which becomes "my file". If FtpEvent.controlFlag is nonzero, it returns after the
   * first token without trimming.
   */
  private String joinRemainingTokens(StringTokenizer tokenizer) {
    String acc;
    String filename;
    filename = "";
    do {
      if (!tokenizer.hasMoreElements()) break;

      acc = new StringBuffer().append(filename).append(" ").append(tokenizer.nextToken()).toString();
      if (FtpEvent.controlFlag != 0) return acc;
      filename = acc;
    } while (FtpEvent.controlFlag == 0);

    filename = filename.trim();
    return filename;
  }

  // anything not of the file type counts as a directory
  private boolean isDirectory(String type) {
    // Prefix test, unlike the exact match in isSkippedEntry.
    boolean result = type.startsWith(fileType);
    if (FtpEvent.controlFlag == 0) {
      result = !result;
    }
    return result;
  }

  // entries that are neither of the directory type nor of the file type are skipped
  private boolean isSkippedEntry(String name) {
    // Exact string match on the type token; only the two known types survive while
    // FtpEvent.controlFlag is zero.
    boolean isDirectoryType = name.equals(directoryType);
    if (FtpEvent.controlFlag != 0) return isDirectoryType;
    if (isDirectoryType) return false;

    return !name.equals(fileType);
  }

  /**
   * The second pattern is tried only if the first one throws; if that fails too, its
   * ParseException reaches the caller.
   */
  public Date getFileDate(String date) throws ParseException {
    Date fileDate = null;
    try {
      SimpleDateFormat format = new SimpleDateFormat(dateFormats[1]);
      fileDate = format.parse(date);
    } catch (ParseException e) {
      SimpleDateFormat format = new SimpleDateFormat(dateFormats[0]);
      fileDate = format.parse(date);
    }
    return fileDate;
  }

  public Date getDateTime(FtpFile file) throws ParseException {
    Date fileDate = null;
    try {
      SimpleDateFormat formatted_date = new SimpleDateFormat(dateFormats[2]);
      // Date and time are joined with a single space before parsing, so both patterns must expect
      // that layout.
      fileDate = formatted_date.parse(new StringBuffer().append(file.getDate()).append(" ").append(file.getTime()).toString());
    } catch (ParseException e) {
      SimpleDateFormat formatted_date = new SimpleDateFormat(dateFormats[3]);
      fileDate = formatted_date.parse(new StringBuffer().append(file.getDate()).append(" ").append(file.getTime()).toString());
    }
    return fileDate;
  }
}

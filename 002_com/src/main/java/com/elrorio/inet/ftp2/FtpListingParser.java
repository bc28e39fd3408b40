package com.elrorio.inet.ftp2;

import com.elrorio.inet.http.ListingParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Parser of FTP listing entries given as key=value facts followed by a file name.
 */
public final class FtpListingParser implements ListingParser {

private static final ListingFormatter keyValueParser = new ListingFormatter();

private static final String symlinkMarker = decodeString(decodeChars(""));
private static final String readOnlyMark2 = decodeString(decodeChars(""));
private static final String noAccessMark2 = decodeString(decodeChars(""));
private static final String executableMark2 = decodeString(decodeChars(""));
private static final String readWriteMark2 = decodeString(decodeChars(""));

private static final DateFormat dateTimeFormat = new SimpleDateFormat(decodeString(decodeChars("")));
private static final DateFormat dateFormat = new SimpleDateFormat(decodeString(decodeChars("")));

private static final DateFormat parseFormat = new SimpleDateFormat(decodeString(decodeChars("")));

/**
 * Creates an file object from a FTP LIST entry string.
 *
 * @param line LIST entry string.
 * @return FtpFile object representing the LIST entry.
 */
public FtpFile parseLine(String line) {
  line = line.trim();
  ListingEntry entry = keyValueParser.parse(line);
  FtpFile file = new FtpFile(entry.getName(), line, this);
  
  // standard attributes
  if (entry.getSize() != null) {
    file.setSize(entry.getSize().toString());
  }
  
  FileAttribute attr = entry.getAttribute();
  if (attr != null) {
    // symlink check
    String attrValue = attr.getValue();
    if (attrValue.indexOf(symlinkMarker) != -1) {
      file.setLink(true);
    }
  }
  
  if (entry.getPermissions() != null) {
    file.setPermissions(formatPermissions(entry));
  }
  
  if (entry.getCreated() != null) {
    Date date = entry.getCreated();
    file.setDate((dateTimeFormat).format(date));
    file.setTime((dateFormat).format(date));
  }

  return file;
}

/**Reads from a BufferedReader and returns the enumeration of file entries.
 * Returns an Enumeration of FtpFile objects representing the reponse lines. 
 *
 * @param input Reader from which obtain the enumeration. 
 * @return enumeration returning FtpFile objects.
 */
public Enumeration readEntries(BufferedReader input) throws IOException {
  
  String line;
  Vector v = new Vector();
  
  while ((line = input.readLine()) != null) {
    FtpFile file = parseLine(line);
    v.add(file);
  }
  
  return v.elements();
}

/**
 * Formats the permissions of an entry: 'd' for directories or 'c' otherwise,
 * followed by a mark for the access granted.
 *
 * @param entry entry whose permissions are formatted.
 * @return formatted permissions string.
 */
private String formatPermissions(ListingEntry entry) {
  FilePermissions permissions = entry.getPermissions();
  StringBuffer buffer = new StringBuffer();
  boolean isReadable;
  boolean executable;
  
  // d = directory, c = file
  if (isDirectory(entry)) {
    buffer.append('d');
    isReadable = permissions.isEncrypted() && permissions.isLink();
    executable = permissions.isEncrypted() && permissions.isProtected() 
          && permissions.isCompressed() && permissions.isQuota() && permissions.isDirectory();
  }
  else {
    buffer.append('c');
    isReadable = permissions.isRead();
    executable = permissions.isWrite() && permissions.isArchive() 
          && permissions.isDirectory() && permissions.isHidden();
  }
  
  if (isReadable && executable) {
    buffer.append(readWriteMark2);
  }
  else if (isReadable) {
    buffer.append(readOnlyMark2);
  }
  else if (executable) {
    buffer.append(executableMark2);
  }
  else {
    buffer.append(noAccessMark2);
  }
  
  return buffer.toString();
}

/**
 * Checks whether given file entry is a directory (or any other container).
 * @param entry file entry to test.
 * @return true if the entry is a directory, a link or a special entry.
 */
private boolean isDirectory(ListingEntry entry) {
  boolean result;
  FileAttribute attr = entry.getAttribute();
  
  result = FileAttribute.DIRECTORY == attr 
      || FileAttribute.LINK == attr
      || FileAttribute.SPECIAL == attr;
  
  return result;
}

/**
 * Parses a date against the supported pattern.  
 *
 * @param str a date string.
 * @return parsed Date object, or null if it cannot be parsed.
 */
public Date parseDate(String str) {
  Date result = null;
  
  try {
    result = parseFormat.parse(str);
  }
  catch (java.text.ParseException e) {
    result = null;
  }
  
  return result;
}

/**
 * Parses the date of the file from its date and time strings. 
 *
 * @param file to parse related date from.
 * @return Date of the entry, or null if it cannot be parsed.
 */
public Date parseEntryDate(FtpFile file) throws ParseException {
  Date result;
  
  try {
    StringBuffer buffer = new StringBuffer();
    buffer.append(file.getDate());
    buffer.append(' ');
    buffer.append(file.getTime());
    
    result = parseFormat.parse(buffer.toString());
  }
  catch (java.text.ParseException e) {
    result = null;
  }
  
    return result;
}

// Reverses the XOR obfuscation of string constants.
private static char[] decodeChars(String src) {
 final char[] cs = src.toCharArray();
 if (cs.length == 1) cs[0] ^= 71;
 return cs;
}

private static String decodeString(char[] src) {
 StringBuffer result = new StringBuffer(src.length);
 char old;
 for (int i = 0; i < src.length; i++) {
  old = src[i];
  switch ((i % 5)) {
 case 0: old ^= 119; break;
 case 1: old ^= 109; break;
 case 2: old ^= 33; break;
 case 3: old ^= 104; break;
 default: old ^= 71; break;	   
  }
  result.append(old);
 }
 return result.toString().intern();
}
}

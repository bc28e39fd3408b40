package com.elrorio.inet.ftp2;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Formatter of "raw" list listing entries.
 */
public final class ListingFormatter {

private static final String SIZE_KEY = decodeString(decodeChars(""));
private static final String CREATED_KEY = decodeString(decodeChars(""));
private static final String MODIFIED_KEY = decodeString(decodeChars(""));
private static final String EXTRA_KEY = decodeString(decodeChars(""));
private static final String LINK_KEY = decodeString(decodeChars(""));
private static final String FLAGS_KEY = decodeString(decodeChars("")); 
private static final String OWNER_KEY = decodeString(decodeChars("")); 
private static final String GROUP_KEY = decodeString(decodeChars(""));
private static final String TYPE_KEY = decodeString(decodeChars(""));

private static final char FLAG_ARCHIVE = 'a';
private static final char FLAG_COMPRESSED = 'c';
private static final char FLAG_DIRECTORY = 'd';
private static final char FLAG_ENCRYPTED = 'e';
private static final char FLAG_HIDDEN = 'f';
private static final char FLAG_LINK = 'l';
private static final char FLAG_PROTECTED = 'm';
private static final char FLAG_QUOTA = 'p';
private static final char FLAG_READ = 'r';
private static final char FLAG_WRITE = 'w';

private static final char SPACE = ' ';
private static final char EQUALS = '=';

private static final String EMPTY = "";

private static final DateFormat FULL_DATE_FORMAT = new SimpleDateFormat(decodeString(decodeChars("")));
private static final DateFormat SHORT_DATE_FORMAT = new SimpleDateFormat(decodeString(decodeChars("")));

private static final String ERROR_MESSAGES[] = { 
  decodeString(decodeChars("")), 
  decodeString(decodeChars("")) };

/**
 * Formats a listing entry contents to a String, using given ListingEntry instance. 
 *
 * @param entry formatted instance.
 * @return String representation of the entry.
 */
public String format2(ListingEntry entry) {
  Assert.notNull(entry);
  
  StringBuffer buffer = new StringBuffer();
  
  if (entry.getSize() != null) {
    appendPair(SIZE_KEY, entry.getSize().toString(), buffer);
  }
  
  if (entry.getCreated() != null) {
    appendPair(CREATED_KEY, formatDate(entry.getCreated()), buffer);
  }
  
  if (entry.getModified() != null) {
    appendPair(MODIFIED_KEY, formatDate(entry.getModified()), buffer);
  }
  
  if (entry.getAttribute() != null) {
    FileAttribute attribute = entry.getAttribute();
    StringBuffer str = new StringBuffer()
          .append(attribute.getName().length() > 0
                ? new StringBuffer().append(attribute.getName()).append(EQUALS).toString()
                : EMPTY)
          .append(attribute.getValue());
    
    appendPair(EXTRA_KEY, str.toString(), buffer);
  }

  if (entry.getLink() != null) {
    appendPair(LINK_KEY, entry.getLink(), buffer);
  }

  if (entry.getPermissions() != null) {
    FilePermissions permissions = entry.getPermissions();
    appendPair(FLAGS_KEY, formatFlags(permissions), buffer);
  }

  if (entry.getOwner() != null) {
    appendPair(OWNER_KEY, entry.getOwner(), buffer);
  }

  if (entry.getGroup() != null) {
    appendPair(GROUP_KEY, entry.getGroup(), buffer);
  }

  if (entry.getType() != null) {
    appendPair(TYPE_KEY, entry.getType(), buffer);
  }

  appendMap(entry.getProperties(), buffer);
  
  // append the file name
  buffer.append(SPACE);
  buffer.append(entry.getName()); 
  
  return buffer.toString();
}

/**
 * Appends formatted key-value pair to the processed buffer.
 * 
 * @param key key in the pair.
 * @param value value in the pair.
 * @param buffer buffer to hold formatted output.
 */
private void appendPair(String key, String value, StringBuffer buffer) {
  buffer.append(key);
  buffer.append(EQUALS);
  buffer.append(value);
  buffer.append(EMPTY);
}

/**
 * Appends formatted key-value pairs from the given map. 
 * 
 * @param map map holding entries to append.
 * @param buffer buffer to hold formatted output. 
 */
private void appendMap(Map map, StringBuffer buffer) {
  for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
    String key = (String)iterator.next();
    String value = (String)map.get(key);
    if (value != null) {
      appendPair(key, value, buffer);
    }
  }
}

/**
 * Parses an entry and returns a ListingEntry instance holding the information, contained
 * in the string.
 * 
 * @param line  string containing a single listing entry.
 * @return entry  ListingEntry instance, representing the entry.
 * @exception IllegalArgumentException if the string contains invalid data.
 */
public ListingEntry parse(String line) {
  Assert.isValidString(line);
  
  int spaceIndex = line.indexOf(' ');
  Assert.greaterOrEqual(spaceIndex, 0L, ERROR_MESSAGES[1]); 
  
  String info = line.substring(0, spaceIndex);
  String fileName = line.substring(spaceIndex + 1);
  ListingEntry entry = new ListingEntry(fileName);
  
  String[] pairs = StringTools.split(info, EMPTY, false);
  for (int i = 0; i < pairs.length; i++) {
    String pair = pairs[i];
    int itemSeparatorIndex = pair.indexOf(EQUALS);
    Assert.greater(itemSeparatorIndex, 0L, ERROR_MESSAGES[0]);
    
    String key = pair.substring(0, itemSeparatorIndex);
    String value = pair.substring(itemSeparatorIndex + 1);
    
    if (SIZE_KEY.equalsIgnoreCase(key)) {
      entry.setSize(new Long(value));
    }
    else if (CREATED_KEY.equalsIgnoreCase(key)) {
      entry.setCreated(parseDate(value));
    }
    else if (MODIFIED_KEY.equalsIgnoreCase(key)) {
      entry.setModified(parseDate(value));
    }
    else if (EXTRA_KEY.equalsIgnoreCase(key)) {
      entry.setAttribute(parseAttribute(value));
    }
    else if (LINK_KEY.equalsIgnoreCase(key)) {
      entry.setLink(value);
    }
    else if (FLAGS_KEY.equalsIgnoreCase(key)) {
      entry.setPermissions(parseFlags(value.toLowerCase()));
    }
    else if (OWNER_KEY.equalsIgnoreCase(key)) {
      entry.setOwner(value);
    }
    else if (GROUP_KEY.equalsIgnoreCase(key)) {
      entry.setGroup(value);
    }
    else if (TYPE_KEY.equalsIgnoreCase(key)) {
      entry.setType(value);
    }
    else {
      entry.setProperty(key, value);
    }
  }

  return entry;
}


/**
 * Formats a date, choosing the format by whether the date has a millisecond part.
 * @param date date to format.
 * @return String formatted date.
 */
private String formatDate(Date date) {
  DateFormat format = (date.getTime() % 1000 == 0)
  ? FULL_DATE_FORMAT
  : SHORT_DATE_FORMAT;
return format.format(date);
}

/**
 * Parses a date string to corresponding Date object, trying SHORT_DATE_FORMAT first
 * and FULL_DATE_FORMAT second.
 * @param str string to parse date information from. 
 * @return Date instance, representing the parsed data.
 * @throws IllegalArgumentException if string does not match any supported pattern.
 */
private Date parseDate(String str) {
  Date result;
  
  try {
    result = SHORT_DATE_FORMAT.parse(str);
  }
  catch (ParseException e1) {
    try {
      result = FULL_DATE_FORMAT.parse(str);
    }
    catch (ParseException e2) {
        throw new IllegalArgumentException(ERROR_MESSAGES[0]); 
    }
  }
  
  return result;
}

/**
 * Parses a custom file attribute to FileAttribute object. 
 * @param attribute predefined attribute value or name=value pair. 
 * @return FileAttribute instance, representing parsed attribute.
 * @throws IllegalArgumentException if passed string does not match any pattern.
 */
private FileAttribute parseAttribute(String attribute) {
  FileAttribute result;
  
  if (FileAttribute.FILE.getValue().equalsIgnoreCase(attribute)) {
    result = FileAttribute.FILE;
  }
  else if (FileAttribute.DIRECTORY.getValue().equalsIgnoreCase(attribute)) {
    result = FileAttribute.DIRECTORY;
  }
  else if (FileAttribute.LINK.getValue().equalsIgnoreCase(attribute)) {
    result = FileAttribute.LINK;
  }
  else if (FileAttribute.SPECIAL.getValue().equalsIgnoreCase(attribute)) {
    result = FileAttribute.SPECIAL;
  }
  else {
    int separatorIndex = attribute.indexOf(EQUALS);
    Assert.greater(separatorIndex, 0L, ERROR_MESSAGES[0]);
    String name = attribute.substring(0, separatorIndex);
    String value = attribute.substring(separatorIndex + 1);
    
    result = new FileAttribute(name, value);
  }
  
  return result;
}

/**
 * Formats a FilePermissions instance to a flags string. It contains
 * up to 10 flags.
 * @param permissions permissions to format.
 * @return String formatted permissions.
 */
private String formatFlags(FilePermissions permissions) {
  StringBuffer result = new StringBuffer();
  if (permissions.isArchive()) {
    result.append(FLAG_ARCHIVE);  
  }

  if (permissions.isCompressed()) {
    result.append(FLAG_COMPRESSED);  
  }

  if (permissions.isDirectory()) {
    result.append(FLAG_DIRECTORY);  
  }

  if (permissions.isEncrypted()) {
    result.append(FLAG_ENCRYPTED);  
  }

  if (permissions.isHidden()) {
    result.append(FLAG_HIDDEN);  
  }

  if (permissions.isLink()) {
    result.append(FLAG_LINK);  
  }

  if (permissions.isProtected()) {
    result.append(FLAG_PROTECTED);  
  }

  if (permissions.isQuota()) {
    result.append(FLAG_QUOTA);  
  }

  if (permissions.isRead()) {
    result.append(FLAG_READ);  
  }

  if (permissions.isWrite()) {
    result.append(FLAG_WRITE);  
  }

  return result.toString();
}

/**
 * Parses a permissions in special format to corresponding FilePermissions instance.
 * @param permissions permissions statement to parse. 
 * @return FilePermissions instance with all defined permissions set to "true"
 */
private FilePermissions parseFlags(String permissions) {
  FilePermissions result = new FilePermissions();
  
  int length = permissions.length();
  for (int i = 0; i < length; i++) {
    char flag = permissions.charAt(i);
    
    if (FLAG_ARCHIVE == flag) {
      result.setArchive(true);
    }
    else if (FLAG_COMPRESSED == flag) {
      result.setCompressed(true);      
    }
    else if (FLAG_DIRECTORY == flag) {
      result.setDirectory(true); 
    }
    else if (FLAG_ENCRYPTED == flag) {
      result.setEncrypted(true);
    }
    else if (FLAG_HIDDEN == flag) {
      result.setHidden(true);
    }
    else if (FLAG_LINK == flag) {
      result.setLink(true);
    }
    else if (FLAG_PROTECTED == flag) {
      result.setProtected(true);
    }
    else if (FLAG_QUOTA == flag) {
      result.setQuota(true);
    }
    else if (FLAG_READ == flag) {
      result.setRead(true);
    }
    else if (FLAG_WRITE == flag) {
      result.setWrite(true);
    }
  }
  
  return result;
}
  // Reverses the XOR obfuscation of string constants.
  private static char[] decodeChars(String src) {
 	  final char[] cs = src.toCharArray();
 	  if (cs.length == 1) cs[0] ^= 126;
 	  return cs;
 	 }
 	
 	 private static String decodeString(char[] src) {
 	  StringBuffer result = new StringBuffer(src.length);
 	  char old;
 	  for (int i = 0; i < src.length; i++) {
 	   old = src[i];
 	   switch ((i % 5)) {
 	  case 0: old ^= 21; break;
 	  case 1: old ^= 3; break;
 	  case 2: old ^= 74; break;
 	  case 3: old ^= 64; break;
 	  default: old ^= 126; break;	   
 	   }
 	   result.append(old);
 	  }
 	  return result.toString().intern();
 	 }
}

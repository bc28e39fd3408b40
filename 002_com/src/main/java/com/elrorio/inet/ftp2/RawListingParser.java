package com.elrorio.inet.ftp2;

import com.elrorio.inet.http.ListingParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class RawListingParser implements ListingParser {

    private static final int BLOCK_SIZE = 512;
    
    private static final String[] patterns = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };
    
    public RawListingParser() {
    }

    public Enumeration readEntries(BufferedReader reader) throws IOException {
        FtpFile file = null;
        Vector entries = new Vector();
        String ln = "";

        while((ln = reader.readLine()) != null) {
          if (!ln.equals("")                    &&
              !ln.startsWith(patterns[0]) && !ln.startsWith(patterns[1]) &&
              !ln.endsWith("")) {
                String fln = null;
                file = null;
                if (ln.endsWith("")
                    || ln.endsWith("")) {
                  file = parseLine(ln);
                }
                else {
                  // an entry may continue on the following lines
                  StringBuffer fullLine = new StringBuffer(ln);
                  while((fln = reader.readLine()) != null) {
                    fullLine.append(fln);
                    if (fln.endsWith("")) {
                      break;
                    }
                  }
                  file = parseLine(fullLine.toString());
                }
                if (file != null) {
                  entries.addElement(file);
                }
          }
        }
        return entries.elements();
    }

    public Date parseDate(FtpFile ftpFile, TimeZone tz, Locale locale) throws ParseException {
        Date rt = null;
        
        String pattern = patterns[2];
                
        String date = ftpFile.getDate();
        String time = ftpFile.getTime();

        if ( (date == null) || (time == null) ) {
            rt = null;
        }
        else{
            SimpleDateFormat formatter;
            if (locale != null) {
              formatter = new SimpleDateFormat(pattern, locale);
            }
            else {
              formatter = new SimpleDateFormat(pattern, Locale.US);
            }
            if (tz != null){
              formatter.setTimeZone(tz);
            }
            rt = formatter.parse(new StringBuffer()
                                     .append(ftpFile.getDate())
                                     .append(" ")
                                     .append(ftpFile.getTime()).toString());
        }
        return rt;
    }

    public Date parseDate(FtpFile ftpFile) throws ParseException {
        return parseDate(ftpFile, null, null);
    }

    private FtpFile parseLine(String line) {

        FtpFile ftpFile = null;
        String typeStr  = null;
        boolean isFile  = false;

        String digits      = "";
        String size        = "";
        String date        = "";
        String time        = "";
        String permissions = "";
        int index  = 0;
        
        int eInd = line.indexOf("");
        if(eInd == -1){ 
            return null;
        }

        try {
            String name = line.substring(0, eInd);
            if (name.trim().endsWith(patterns[5])) {
              isFile = true;
              // strip the suffix from the name
              name = name.substring(0, name.indexOf(patterns[5]));
            }
            ftpFile = new FtpFile(name, line, this);
            ftpFile.setFile(isFile);
        }
        catch(Exception e) {
        }
        finally {
          boolean stop = false;
          int dind;
          try { // skip the digits that follow the name
              typeStr = line.substring(eInd + 1);
              for(dind = 0; dind < typeStr.length() && !stop; dind++) {
                  char ch = typeStr.charAt(dind);
                  if(Character.isDigit(ch)) {
                      digits += ch;
                  }
                  else {
                      stop = true;
                      index = dind + 1;
                  }
              }
              if (index == 0) {
                index = typeStr.length() - 1;
              }
  
          }
          catch(Exception e) {
          }
          finally {
            typeStr = typeStr.substring(index);
  
            try{
  
              int bind = 0;
              stop = false;
              index = 0;
  
              // collect the size digits up to a '/' and skip the rest of that token
              for(dind = 0; dind < typeStr.length() && !stop; dind++) {
                  char ch = typeStr.charAt(dind);
  
                  if(bind == 0) {
                      if(ch == '/') {
                          bind = 1;
                      }
                      else if(Character.isWhitespace(ch) && size.length() > 0) {
                          stop = true;
                          index = dind;
                      }
                      else if(!Character.isWhitespace(ch) && Character.isDigit(ch)) {
                          size += ch;
                      }
                  }
                  else { // search for the next whitespace
                      if(Character.isWhitespace(ch)) {
                          index = dind;
                          stop = true;
                      }
                  }
              }
  
              ftpFile.setSize(Long.toString(BLOCK_SIZE * Integer.parseInt(size)));
              typeStr = typeStr.substring(index);
  
  
              stop = false;
              index = 0;
  
              for(dind = 0; dind < typeStr.length() && !stop; dind++) {
                  char ch = typeStr.charAt(dind);
                  if(!Character.isWhitespace(ch)) { // collect the next non-whitespace token
                      date += ch;
                  }
                  else {
                    if (date.length() > 0) {
                      index = dind;
                      stop = true;
                    }
                  }
                  
              }
  
              ftpFile.setDate(date);
              typeStr = typeStr.substring(index);
  
              stop = false;
              index = 0;
              try{
                  for(dind = 0; dind < typeStr.length() && !stop; dind++) {
                      char ch = typeStr.charAt(dind);
                      if(!Character.isWhitespace(ch)) { // collect the next non-whitespace token
                          time += ch;
                      }
                      else {
                        if (time.length() > 0) {
                          index = dind;
                          stop = true;
                        }
                      }
                  }
                  ftpFile.setTime(time);
              }
              catch(Exception e) {
  
              }
              typeStr = typeStr.substring(index);
              
              stop = false;
              index = 0;
              StringBuffer bracket = new StringBuffer();
              try {
                  for(dind = 0; dind < typeStr.length() && !stop; dind++) {
                      char ch = typeStr.charAt(dind);
                      if(!Character.isWhitespace(ch)) { // collect the next non-whitespace token
                          bracket.append(ch);
                      }
                      else {
                        if (bracket.toString().length() > 0) {
                          index = dind;
                          stop = true;
                        }
                      }
                  }
                  String inner = bracket.toString();
                  inner = inner.substring(1, inner.length() - 1); // drop the first and last character
                  String group = inner.substring(0, inner.indexOf(""));
                  String owner = inner.substring(inner.indexOf("") + 1);

                  ftpFile.setGroup(group);
                  ftpFile.setOwner(owner);
              }
              catch(Exception e) {
              }

              typeStr = typeStr.substring(index);
              stop = false;
              index = 0;
              try {
                  for(dind = 0; dind < typeStr.length() && !stop; dind++) {
                      char ch = typeStr.charAt(dind);
                      if(!Character.isWhitespace(ch)) { // collect the next non-whitespace token
                        permissions += ch;
                      }
                      else {
                        if (permissions.length() > 0) {
                          index = dind;
                          stop = true;
                        }
                      }
                  }
                  ftpFile.setPermission(permissions);
              }
              catch(Exception e) {
              }
              typeStr = typeStr.substring(index);

            }catch(Exception e){
            }
          }
        }
        return ftpFile;
    }
    
    public Date parseDateText(String dateText) throws ParseException {
        Date date = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(patterns[3], Locale.US);
            date =  formatter.parse(dateText);
        } catch (ParseException e) {
            SimpleDateFormat formatter = new SimpleDateFormat(patterns[4], Locale.US);
            date =  formatter.parse(dateText);
        }
        return date;
    }
    
    private static char[] decodeChars(String pattern) {
      char[] temp = pattern.toCharArray();
      if (temp.length == 1) {
        temp[0] ^= '\u0015';
      }
      return temp;
    }
    
    private static String decodeString(char[] temp) {
      for (int i = 0, length = temp.length, decodeValue = '\u0015'; i < length; i++) {
        switch(i % 5) {
          case 0: decodeValue = 'O'; break;
          case 1: decodeValue = '\u000f'; break;
          case 2: decodeValue = '\u0016'; break;
          case 3: decodeValue = '\u0017'; break;
          default: decodeValue = '\u0015';
        }
        temp[i] = (char)(temp[i] ^ decodeValue);
      }
      return new String(temp).intern();
    }

    
}

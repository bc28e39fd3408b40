/*
 * Splits a URL string into protocol, authority, host, port, path, file name, query and fragment,
 * and exposes each through a getter. Parsing consumes a shrinking working string from left to
 * right: the protocol up to the separator strings[10], then the authority-and-port segment up to
 * the path start, then the fragment after '#', then the query after '?'. When no port is written,
 * the shared static protocols table keyed by the lowercased protocol supplies it, or -1 if the
 * protocol is not listed. Any exception inside becomes a MalformedURLException.
 */
package com.elrorio.inet.util;

import java.net.MalformedURLException;
import java.util.Properties;

public class URLParser 
{
  String whole = null;
  String server = null;
  int port = -1;
  String path = null;
  String file = null;
  String authority = null;
  String protocol = null;
  String query = null;
  String reference = null;
  
  public URLParser(String url) throws MalformedURLException 
  {
    parse(url);
  }
  
  /**
   * A parse that fails partway keeps whatever fields it had already set from this input before it
   * threw.
   */
  public void parse(String url) throws MalformedURLException 
  {
    // reset previous results
    this.whole = null;
    this.server = null;
    this.port = -1;
    this.path = null;
    this.file = null;
    this.authority = null;
    this.protocol = null;
    this.query = null;
    this.reference = null;
    
    try 
    {
      whole = new String(url);
      String workingString = new String(url);
      int index = workingString.indexOf(strings[10]);
      
      if (index != -1) 
      {
        // Lowercasing makes lookups in protocols independent of the input's case.
        protocol = workingString.substring(0, index).toLowerCase();
        workingString = workingString.substring(index + 1);
        
        while (workingString.startsWith("")) 
        {
          workingString = workingString.substring(1);
        }
      } 
      else 
      {
        throw new MalformedURLException(strings[11]);
      }
      
      boolean nopath = false;
      int pathStart = workingString.indexOf("");
      String authorityPort = new String(workingString);
      // A match at index 0 does not count as a path start; it is handled as if there were no path.
      if (pathStart > 0) 
      {
        authorityPort = workingString.substring(0, pathStart);
        workingString = workingString.substring(pathStart);
      } 
      else 
      {
        nopath = true;
      }
      
      int lastIndex = authorityPort.lastIndexOf("");
      // The authority part is split off only for a match after index 0; the character right after
      // the match is dropped by the + 1.
      if (lastIndex > 0) 
      {
        authority = authorityPort.substring(0, lastIndex);
        authorityPort = authorityPort.substring(lastIndex + 1);
      }
      
      index = authorityPort.indexOf(':');
      if (index > -1) 
      {
        server = authorityPort.substring(0, index);
        // parseInt throws on an empty or non-numeric port, for example "host:" or "host:ab", and
        // the outer catch turns that into MalformedURLException.
        port = Integer.parseInt(authorityPort.substring(index + 1));
      } 
      else 
      {
        server = authorityPort;
        
        // protocols values are stored as strings, hence the cast and the parse; a value that is
        // not numeric makes the whole parse fail.
        Object o = protocols.get(protocol);
        if (o != null) 
        {
          port = Integer.parseInt((String)o);
        } 
        else 
        {
          port = -1;
        }
      }
      
      // Without a path, query, reference and file stay null.
      if (nopath) 
      {
        this.path = new String("");
        return;
      }
      
      // The fragment is removed before the query is searched, so a '?' inside the fragment stays
      // in the fragment: /a?b#c?d gives reference c?d and query b.
      index = workingString.indexOf('#');
      if (index > -1) 
      {
         reference = workingString.substring(index + 1);
         workingString = workingString.substring(0, index);
      }
      
      index = workingString.indexOf('?');
      if (index > -1) 
      {
         query = workingString.substring(index + 1);
         workingString = workingString.substring(0, index);
      }
      
      // path keeps the whole remaining string, including the file name. file is set only when text
      // follows the last '/': /docs/a.html gives file a.html, while /docs/ gives no file.
      index = workingString.lastIndexOf('/');
      if (index == 0)
      {
        path = new String(workingString);
        
        if (workingString.substring(index + 1).length() > 0) 
        {
          file = new String(workingString.substring(index + 1));
        }
      } 
      else if (index != -1) 
      {
        path = new String(workingString);
        
        if (workingString.substring(index + 1).length() > 0) 
        {
          file = new String(workingString.substring(index + 1));
        }
      } 
      else 
      {
        path = new String(workingString);
      }
      
      return;
    } 
    catch (Exception e) 
    {
      throw new MalformedURLException(strings[12]);
    }  
  }
  
  /**
   * Prints each parsed field after a label taken from strings, between two strings[6] lines.
   */
  private static void debug(URLParser url) {
    System.out.println(strings[6]);
    System.out.println(strings[4] + url.getURLString());
    System.out.println(strings[0] + url.getProtocol());
    System.out.println(strings[9] + url.getHost());
    System.out.println(strings[8] + url.getPort());
    System.out.println(strings[7] + url.getAuthority());
    System.out.println(strings[3] + url.getPath());
    System.out.println(strings[1] + url.getFile());
    System.out.println(strings[2] + url.getQuery());
    System.out.println(strings[5] + url.getReference());
    System.out.println(strings[6]);
  }
  
  public String getHost() {
    return server;
  }
  
  public int getPort() {
    return port;
  }
  
  public String getPath() {
    return path;
  }

  public String getFile() {
    return file;
  }
  
  public String getAuthority() {
    return authority;
  }
  
  public String getProtocol() {
    return protocol;
  }
  
  public String getQuery() {
    return query;
  }
  
  public String getReference() {
    return reference;
  }
  
  public String getURLString() {
    return whole;
  }
  
  /**
   * Public and shared by every instance, so entries added anywhere change the default port that
   * parse picks for that protocol.
   */
  public static Properties protocols = new Properties();
  
  private static final String[] strings = {
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
    decodeString(encodeChars("")),
  };
  
  private static char[] encodeChars(String buff1)
  {
    char[] buff = buff1.toCharArray();
    if (buff.length == 1)
    {
      buff[0] = (char)(buff[0] ^ 0x5b);
    } 
      
    return buff;
  }
  
  /**
   * Decodes in place with a five-key XOR chosen by index modulo 5, then interns the result.
   */
  private static String decodeString(char[] buff)
  {
    for (int i=0, len=0, d=0, n=buff.length; i<n; i++, len = n, d = 0)
    {
      d = buff[i];
      d = d ^ (i%5 == 0 ? 0x24 : (i%5 == 1 ? 0x4c : (i%5 == 2 ? 0x63 : (i%5 == 3 ? 0x3b : 0x5b))));
      buff[i] = (char)d;
    }
    return (new String(buff)).intern();
  }

  static {
    // Seeds protocols with four default protocol-to-port entries when the class loads; keys and
    // values go through the same helpers as strings.
    protocols.put(decodeString(encodeChars("")), decodeString(encodeChars("")));
    protocols.put(decodeString(encodeChars("")), decodeString(encodeChars("")));
    protocols.put(decodeString(encodeChars("")), decodeString(encodeChars("")));
    protocols.put(decodeString(encodeChars("")), decodeString(encodeChars("")));
  }
}

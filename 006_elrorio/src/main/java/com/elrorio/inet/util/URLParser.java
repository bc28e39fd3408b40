/*
 * Splits a URL string into protocol, authority, host, port, path, file, query and reference,
 * storing each in a field that the getters return. parse cuts the string in a fixed order: the
 * protocol before the first separator, then the host section, the authority before the last
 * separator within it, and an explicit port after a colon. From the remainder it takes the
 * reference after '#' before the query after '?', leaving the path. When no port is given, the
 * static protocols table supplies a default for the lowercased protocol, and any failure surfaces
 * as MalformedURLException.
 */
package com.elrorio.inet.util;

import java.net.MalformedURLException;
import java.util.Properties;

public
class
  URLParser
{

  /**
   * Package-visible fields; null means the part was absent, and port -1 means there is neither an
   * explicit nor a default port.
   */
  String
    whole    = null,
    server   = null,
    path     = null,
    file     = null,
    authority= null,
    protocol = null,
    query    = null,
    reference= null;
  int
    port     = -1;
    
  /**
   * Maps protocol names to default ports stored as strings. It is public and mutable, and each
   * value must parse as an integer or parse fails for that protocol.
   */
  public
  static
Properties
  protocols= new Properties();

/**
 * Runs before the encodedStrings table below is built, so it calls the helpers directly rather
 * than indexing that table.
 */
static
{
  protocols.put(
    unscrambleString(scrambleChars("")),
    unscrambleString(scrambleChars("")));
  protocols.put(
    unscrambleString(scrambleChars("")),
    unscrambleString(scrambleChars("")));
  protocols.put(
    unscrambleString(scrambleChars("")),
    unscrambleString(scrambleChars("")));
  protocols.put(
    unscrambleString(scrambleChars("")),
    unscrambleString(scrambleChars("")));
}

/**
 * Parses immediately, so a malformed URL means no object is returned.
 */
public
URLParser
    (final
  String
	  url)
    throws
  MalformedURLException
{
  super();
  
  parse(url);
}

public
void
  parse
    (final
  String
	  url)
    throws
  MalformedURLException
{
  // Every field is reset first, so a reused parser keeps no value from an earlier URL.
  whole    = null;
  server   = null;
  port     = -1;
  path     = null;
  file     = null;
  authority= null;
  protocol = null;
  query    = null;
  reference= null;
  
  try
  {
  // whole is set first, so after a failure it holds the input while fields reached later stay
  // null; a null url throws here and ends as MalformedURLException.
  whole                  = new String
                                 (url);
  String
    urlString            = new String
                                 (url);
  final
  int
    offset               = urlString.indexOf
                                 (encodedStrings[12]);
  
  // The exception thrown here is caught by this method's own catch and rethrown with
  // encodedStrings[11], so callers see that message.
  if
    (offset == -1)
  {
    throw
      new MalformedURLException
            (encodedStrings[10]);
  }
  // The protocol is lowercased to match the protocols keys; the offset+1 below skips a single
  // separator character.
  protocol               = urlString.substring
                                   (0,
                                    offset).
                                             toLowerCase();
  
  urlString              = urlString.substring
                                   (offset+1);
  while
    (urlString.startsWith(""))
    urlString= urlString.substring
                             (1);
  boolean
    noSite               = false;
  
  String
    serverString         = new String
                                 (urlString);
  int
    firstSlash           = serverString.indexOf
                                       ("");
  // firstSlash > 0 requires a non-empty host part; otherwise the whole remainder becomes the host
  // section and noSite is set.
  if
    (firstSlash >0)
  {
    serverString         = urlString.substring
                                     (0,
                                      firstSlash);
    urlString            = urlString.substring
                                     (firstSlash);
  }
  else
    noSite               = true;
  
  final
  int
    lastAt               = serverString.lastIndexOf
                                       ("");      
  // Cutting at the last separator keeps any earlier occurrences inside the authority.
  if
    (lastAt>0)
  {
    authority            = serverString.substring
                                       (0,
                                        lastAt);

    serverString         = serverString.substring
                                       (lastAt+1);
  }
  
  final
  int
    colonIndex           = serverString.indexOf
                                       (':');
  // For example, host:8080 gives server host and port 8080; a non-numeric port throws
  // NumberFormatException, which becomes MalformedURLException.
  if
    (colonIndex > -1)
  {
    server               = serverString.substring
                                       (0,
                                        colonIndex);

    port                 = Integer.parseInt
                                 (serverString.substring
                                       (colonIndex+1));
  }
  else
  {
    server               = serverString;
    
    final
    String
      portString         = (String)protocols.get
                                       (protocol);
    // A protocol missing from the table leaves port at -1.
    if
      (portString != null)
      port               = Integer.parseInt
                                 (portString);
    else
      port               = -1;
  }
  
  // Without a site the path is empty, and query, reference and file stay null.
  if
    (noSite)
  {
    path                 = new String
                                 ("");
    return;
  }
  
  // The reference is cut before the query, so a '?' after '#' stays in the reference; for example,
  // /a?x=1#top gives reference top, query x=1 and path /a.
  final
  int
    hashNumber           = urlString.indexOf
                                       ('#');
  if
    (hashNumber > -1)
  {
    reference            = urlString.substring
                                       (hashNumber+1);

    urlString            = urlString.substring
                                       (0,
                                        hashNumber);
  }
  
  final
  int
    qMark                = urlString.indexOf
                                       ('?');
  if
    (qMark > -1)
  {
    query                = urlString.substring
                                       (qMark+1);

    urlString            = urlString.substring
                                       (0,
                                        qMark);
  }

  // file is the text after the last '/' and stays null when that text is empty; for example,
  // /dir/page.html gives file page.html, while /dir/ gives none.
  if
    (urlString.lastIndexOf
                      ('/')==0)
  {
    path                 = new String
                                 (urlString);

    final
    String
      fileRef            = urlString.substring
                                       (urlString.lastIndexOf
                                                 ('/')+1);
    
    if
      (fileRef.length() > 0)
      file               = new String
                                 (fileRef);
  }
  else
  if
    (urlString.lastIndexOf('/')==-1)
    path                 = new String
                                 (urlString);
  else
  {
    path                 = new String
                                 (urlString);

    final
    String
      fileRef            = urlString.substring
                                       (urlString.lastIndexOf
                                                 ('/')+1);
    if
      (fileRef.length() > 0)
      file               = new String
                                 (fileRef);
  }
  }
  catch
    (final
  Exception
	  e)
  {
    throw
      new MalformedURLException
            (encodedStrings[11]);
  }
}

/**
 * Prints each parsed field after a label from encodedStrings, framed by two lines of
 * encodedStrings[9].
 */
private
  static
void
  debug
    (URLParser
          parser){

  System.out.println
    (encodedStrings[9]);
  
  System.out.println
    (encodedStrings[4] + parser.getURLString());
  
  System.out.println
    (encodedStrings[1] + parser.getProtocol   ());

  System.out.println
    (encodedStrings[3] + parser.getHost       ());

  System.out.println
    (encodedStrings[0] + parser.getPort       ());

  System.out.println
    (encodedStrings[8] + parser.getAuthority  ());

  System.out.println
    (encodedStrings[7] + parser.getPath       ());

  System.out.println
    (encodedStrings[2] + parser.getFile       ());

  System.out.println
    (encodedStrings[5] + parser.getQuery      ());

  System.out.println
    (encodedStrings[6] + parser.getReference  ());

  System.out.println
    (encodedStrings[9]);
}

public
  String
    getHost()
{
  return
    server;
}

/**
 * -1 when no port was given and the protocol has no default in protocols.
 */
public
  int
    getPort()
{
  return
    port;
}

public
  String
    getPath()
{
  return
    path;
}

/**
 * null unless the path contains a '/' with text after the last one.
 */
public
  String
    getFile()
{
  return
    file;
}

public
  String
    getAuthority()
{
  return
    authority;
}

public
  String
    getProtocol()
{
  return
    protocol;
}

public
  String
    getQuery()
{
  return
    query;
}

public
  String
    getReference()
{
  return
    reference;
}

public
  String
    getURLString()
{
  return
    whole;
}

/**
 * Returns the chars unchanged except for one-character input, whose char is XORed with a constant.
 */
private
  static
char[]
  scrambleChars
    (final
  String
	  stringToEncode)
{
  char[]
    chars= stringToEncode.toCharArray();
  
  if
    (chars.length ==1)
    chars[0]^=0xf;
  return
    chars;
}
                                                                                                                            
/**
 * XORs each char in place with a key chosen by index mod 5, then interns the result.
 */
private
  static
String
  unscrambleString
    (final
  char[]
	  raw)
  {
   for(int i=0;i<raw.length;i++)
   {
    int
      key;

    switch(i % 5)
    {
     case 0: key = 112;
        break;
     case 1: key = 99;
        break;
     case 2: key = 85;
        break;
     case 3: key = 96;
        break;
     default:
             key = 15;
         break;
    }
    raw[i] = (char)(raw[i]^key);
   }

  String
    string= new String
                   (raw);
  string  = string.intern();
  
  return
    string;
}

/**
 * Thirteen entries, indices 0 to 12, built after the static block above, which therefore does not
 * read them.
 */
private
  static
final
String
  encodedStrings[]= new String
                          []{unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars("")),
                             unscrambleString(scrambleChars(""))
                               };

}

package com.elrorio.inet.util;

import java.net.MalformedURLException;
import java.util.Locale;
import java.util.Properties;

/**
 * Class to parse a URL.
 */
public class URLParser
   {

   String urlString = null;
   String host = null;
   int port = -1;
   String path = null;
   String file = null;
   String authority = null;
   String protocol = null;
   String query = null;
   String reference = null;

   public static Properties protocols;

   // string table initialization code
   private final static String[] stringTable;
   static
      {
      final String[] strings = new String[22];
      java.util.Arrays.fill(strings, ""); // hidden strings stay blank, not null
      int count = 0;
      String encoded = "";
      int encodedLength = encoded.length();
      int partLength = 20;
      int pos = -1;
      int key = 45;
      boolean secondPart = false;
      while (true)
         {
         char[] chars = encoded.substring(++pos, Math.min(pos + partLength, encoded.length())).toCharArray();
         for (int k = 0; k < chars.length; k++)
            {
            int mask;
            switch (k % 7)
               {
               case 0 : mask = 106; break;
               case 1 : mask = 9; break;
               case 2 : mask = 56; break;
               case 3 : mask = 32; break;
               case 4 : mask = 88; break;
               case 5 : mask = 65; break;
               default : mask = 13; break;
               }
            chars[k] ^= key ^ mask;
            }
         strings[count++] = new String(chars).intern();
         //each further part is prefixed by its length
         if ((pos += partLength) < encodedLength)
            {
            partLength = encoded.charAt(pos);
            continue;
            }
         if (secondPart)
            break;
         //continue with the second encoded block
         secondPart = true;
         encoded = "";
         encodedLength = encoded.length();
         partLength = 2;
         pos = -1;
         key = 72;
         }
      stringTable = strings;
      }

   //add a new protocol/port mapping here
   static
      {
      protocols = new Properties();
      protocols.put(stringTable[15], stringTable[9]);
      protocols.put(stringTable[4], stringTable[18]);
      protocols.put(stringTable[16], stringTable[2]);
      protocols.put(stringTable[8], stringTable[5]);
      }

   /**
    * Constructs a URL Parser for the given URL.
    * @param url the URL to parse
    */
   public URLParser(String url) throws MalformedURLException
      {
      parse(url);
      }

   /**
    *Parses a URL into its component pieces: protocol, host, port,
    *authority, path, file, query and reference.
    */
   public void parse(String url) throws MalformedURLException
      {
      urlString = null;
      host = null;
      port = -1;
      path = null;
      file = null;
      int curPos;
      authority = null;
      protocol = null;
      String workingString = null;
      query = null;
      reference = null;

      try
         {
         urlString = new String(url);
         workingString = new String(url);
         //protocol is everything to the left of the delimiter
         curPos = workingString.indexOf(stringTable[20]);
         if (curPos == -1)
            throw new MalformedURLException(stringTable[1]);

         protocol = workingString.substring(0, curPos).toLowerCase(Locale.ENGLISH);
         workingString = workingString.substring(curPos + 1);
         while (workingString.startsWith(""))
            workingString = workingString.substring(1);
         boolean noPath = false;
         //split the host part from the rest of the URL
         curPos = workingString.indexOf("");
         String hostString = new String(workingString);
         if (curPos > 0)
            {
            hostString = workingString.substring(0, curPos);
            workingString = workingString.substring(curPos);
            }
         else
            noPath = true;

         //look for optional authority string
         curPos = hostString.lastIndexOf("");

         if(curPos > 0)
         {
           authority = hostString.substring(0,curPos);
           hostString = hostString.substring(curPos + 1);
         }

         curPos = hostString.indexOf(':');
         
         if(curPos > -1)
           {
           host = hostString.substring(0,curPos);
           port = Integer.parseInt(hostString.substring(curPos + 1));
           }
         else
           {
           host = hostString;
           
           port = ((String)protocols.get(protocol) != null)? Integer.parseInt((String)protocols.get(protocol)) : -1;
 
           }

         if (noPath)
            {
            path = new String("");
            return;
            }

         //the URL may, in fact, contain a reference
         curPos = workingString.indexOf('#');
         //we found the start of the reference
         if (curPos > -1)
            {
            reference = workingString.substring(curPos + 1);
            workingString = workingString.substring(0, curPos);
            }

         //now let's look for query
         curPos = workingString.indexOf('?');
         //we found the start of the query
         if (curPos > -1)
            {
            query = workingString.substring(curPos + 1);
            workingString = workingString.substring(0, curPos);
            }

         int pos = workingString.lastIndexOf('/');
         //the file is everything to the right of the last "/"
         if (pos == 0)
            {
            path = new String(workingString);
            workingString = workingString.substring(pos + 1);
            if (workingString.length() > 0)
              file = new String(workingString);
            }
         else if (pos == -1)
            {
            path = new String(workingString);
            }
         else
            {
            path = new String(workingString);
            workingString = workingString.substring(pos + 1);
            if (workingString.length() > 0)
               file = new String(workingString);
            }
         }
      catch (Exception e)
         {
         throw new MalformedURLException(stringTable[13]);
         }
      }

   private static void printComponents(URLParser parser)
      {
      System.out.println(stringTable[17]);
      System.out.println(stringTable[3] + parser.getURLString());
      System.out.println(stringTable[7] + parser.getProtocol());
      System.out.println(stringTable[10] + parser.getHost());
      System.out.println(stringTable[21] + parser.getPort());
      System.out.println(stringTable[0] + parser.getAuthority());
      System.out.println(stringTable[11] + parser.getPath());
      System.out.println(stringTable[12] + parser.getFile());
      System.out.println(stringTable[6] + parser.getQuery());
      System.out.println(stringTable[19] + parser.getReference());
      System.out.println(stringTable[14]);
      }

   /**
    * Returns the host of the parsed URL.
    */
   public String getHost()
      {
      return host;
      }

   /**
    * Returns the port of the parsed URL.
    */
   public int getPort()
      {
      return port;
      }

   /**
    * Returns the path of the parsed URL.
    */
   public String getPath()
      {
      return path;
      }

   /**
    * Returns the file part of the parsed URL, if any.
    */
   public String getFile()
      {
      return file;
      }

   /**
    * Returns the authority of the parsed URL, if any.
    */
   public String getAuthority()
      {
      return authority;
      }

   /**
    * Returns the protocol of the parsed URL.
    */
   public String getProtocol()
      {
      return protocol;
      }

   /**
    * Returns the query of the parsed URL.
    */
   public String getQuery()
      {
      return query;
      }

   /**
    * Returns the reference of the parsed URL, if any.
    */
   public String getReference()
      {
      return reference;
      }

   /**
    * Returns the URL string that was parsed.
    */
   public String getURLString()
      {
      return urlString;
      }
   }

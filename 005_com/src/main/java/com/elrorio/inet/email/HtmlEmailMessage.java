/*
 * Assembles a multipart message with a plain-text body, an HTML body and embedded resources taken
 * from files or URLs. The setters and embed only store values; the message is built on the first
 * getMessage call. That call wraps both bodies in one nested MimeMessage, adds one part per
 * embedded object, then adds the nested message, and clears needsBuild so later calls return what
 * the superclass already holds. needsBuild is never set back to true, so setter or embed calls
 * after the first build do not change the parts. Header names and content types come from the
 * table filled by the static initializer.
 */
package com.elrorio.inet.email;

import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.activation.MimetypesFileTypeMap;

public class HtmlEmailMessage extends EmailMessage
{
   public HtmlEmailMessage() throws MimeException
   {
   }

   @Override
   public void addAttachment(Attachment attachment) throws MimeException
   {
      super.addAttachment(attachment,false);
   }

   public void setTextBody(String text)
   {
      this.textBody = text;
   }

   public void setHtmlBody(String html)
   {
      this.htmlBody = html;
   }

   public void setHtmlBody(File htmlFile) throws IOException
   {
      byte[] b = this.readFileBytes(htmlFile);

      // The file bytes are always decoded as UTF-8, and getMessage also sets UTF-8 as the body
      // charset.
      this.htmlBody = new String(b,StandardCharsets.UTF_8);
   }

   public void setTextBody(File textFile) throws IOException
   {
      byte[] b = this.readFileBytes(textFile);

      this.textBody = new String(b,StandardCharsets.UTF_8);
   }

   public void embed(URL source, String reference)
   {
      // URL and File sources share one table keyed by reference, so reusing a reference replaces
      // the earlier source of either kind.
      embeddedObjects.put(reference,source);
   }

   public void embed(File source, String reference)
   {
      embeddedObjects.put(reference,source);
   }

   @Override
   public byte[] getMessage() throws MimeException
   {
      if(needsBuild)
      {
         MimeMessage mm = new MimeMessage();
         // Outer container whose content type comes from table entry 5; the two body parts are
         // added to it.
         mm.setContentType(stringTable[5]);

         //get the text part
         try
         {
            MimeMessage part = new MimeMessage();
            part.setContentType(stringTable[1]);
            part.addHeader(new MimeHeader(stringTable[0],stringTable[7]));
            part.setBody(textBody,StandardCharsets.UTF_8.name());
            mm.addPart(part);
         }
         catch(Exception e)
         {
            // A failure here is printed and this body part is left out, but the build goes on.
            System.out.println(e);
         }

         try
         {
            MimeMessage part = new MimeMessage();
            part.setContentType(stringTable[4]);
            part.addHeader(new MimeHeader(stringTable[6],stringTable[2]));
            part.setBody(htmlBody,StandardCharsets.UTF_8.name());
            mm.addPart(part);
         }
         catch(Exception e)
         {
            System.out.println(e);
         }

         try
         {
            // Hashtable key order is not insertion order, so embedded parts may come out in any
            // order.
            Enumeration enumeration = embeddedObjects.keys();

            while(enumeration.hasMoreElements())
            {
               String objectName = (String)enumeration.nextElement();
               String contentType;
               ByteArrayOutputStream baos = new ByteArrayOutputStream();
               InputStream input;
               Object object = embeddedObjects.get(objectName);

               // A URL source takes its content type from the connection. A file source takes it
               // from MimetypesFileTypeMap, using only the file name.
               if(object instanceof URL)
               {
                  URLConnection connection = ((URL) embeddedObjects.get(objectName)).openConnection();
                  contentType = connection.getContentType();
                  input = connection.getInputStream();
               }
               else
               {
                  File file = (File) embeddedObjects.get(objectName);
                  input = new FileInputStream(file);
                  contentType = new MimetypesFileTypeMap().getContentType(file.getName());
               }

               try
               {
                  int i;
                  // The whole resource is read one byte at a time into memory before its part is
                  // built.
                  while((i = input.read()) != -1)
                  {
                      baos.write(i);
                  }
               }
               finally
               {
                  // The stream is closed even when reading throws.
                  IoUtils.closeQuietly(input);
               }

               MimeMessage part = new MimeMessage();

               // The connection may report no content type; then table entry 8 is used. Both
               // branches add the same header holding the reference name.
               if(contentType != null)
               {
                  part.setContentType(contentType);
                  part.addHeader(stringTable[3],"" + objectName + "");
               }
               else
               {
                  part.setContentType(stringTable[8]);
                  part.addHeader(stringTable[3],"" + objectName + "");
               }

               part.addHeader(new MimeHeader(stringTable[6],stringTable[2]));
               part.setBody(baos.toByteArray());

               // Embedded parts go straight to the superclass, before the nested body container is
               // added below.
               super.addPart(part);
            }
         }
         catch(Exception e)
         {
            // One failing source ends the whole loop, so later embedded objects are skipped, while
            // the body container is still added.
            e.printStackTrace();
         }

         super.addPart(mm);

         needsBuild = false;
      }

      return super.getMessage();
   }

   /**
    * Reads the whole file into a byte array. The finally block also runs when the open itself
    * fails, passing a null stream to closeQuietly.
    */
   private byte[] readFileBytes(File file) throws IOException
   {
      FileInputStream input = null;

      try
      {
         input = new FileInputStream(file);

         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         int i;

         while((i = input.read()) != -1)
         {
            baos.write(i);
         }

         return baos.toByteArray();
      }
      finally
      {
         IoUtils.closeQuietly(input);
      }
   }

   private Hashtable embeddedObjects = new Hashtable();
   /**
    * Both bodies start as "", so setBody never receives null unless a setter is given null.
    */
   private String textBody = "";
   private String htmlBody = "";
   private boolean needsBuild = true;

   private static final String[] stringTable;

   // decodes the string table from two encoded blocks of length-prefixed chunks
   static
   {
      // Nine slots, filled in order across both blocks.
      String[] table = new String[9];
      int count = 0;
      String data = "";
      int length = "".length();
      // The first chunk of the first block is 25 characters long; each later length is read from
      // the data.
      int chunkLength = 25;
      int key = 94;
      int pos = -1;
      boolean secondBlock = false;

      while(true)
      {
         pos++;
         char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();

         for(int n = 0; n < chars.length; n++)
         {
            int mask;

            switch(n % 7)
            {
               case 0:
                  mask = 11;
                  break;
               case 1:
                  mask = 64;
                  break;
               case 2:
                  mask = 95;
                  break;
               case 3:
                  mask = 2;
                  break;
               case 4:
                  mask = 97;
                  break;
               case 5:
                  mask = 87;
                  break;
               default:
                  mask = 47;
                  break;
            }

            // Each character is XORed with key ^ mask, where mask cycles through seven values by
            // position in the chunk. At n = 8, n % 7 = 1, so in the first block the XOR value is
            // 94 ^ 64 = 30.
            chars[n] = (char)(chars[n] ^ (key ^ mask));
         }

         table[count++] = new String(chars).intern();

         // pos then points at the character that holds the next chunk's length. The pos++ at the
         // loop top steps past it. For example, the first chunk covers 0 to 24, its length is read
         // at 25, and the next chunk starts at 26.
         pos += chunkLength;

         if(pos < length)
         {
            chunkLength = data.charAt(pos);
            continue;
         }

         // The loop ends after the second block; before that, the state resets for the second
         // block with its own key and first chunk length.
         if(secondBlock) break;

         secondBlock = true;
         data = "";
         length = "".length();
         chunkLength = 6;
         key = 14;
         pos = -1;
      }

      stringTable = table;
   }
}

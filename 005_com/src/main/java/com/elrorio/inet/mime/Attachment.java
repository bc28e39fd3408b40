/*
 * Represents a MIME part built from a file, a byte array or an existing MimeMessage. The file and
 * byte-array constructors all reach loadContent. loadContent picks a content type from the file
 * name or a fixed fallback, lets setContentType add a matching encoding header, attaches a header
 * carrying the file name, and stores the bytes as the body. getFilename later reads that name back
 * by trying several headers in turn. Header names and fixed values come by index from a string
 * table filled once in the static initializer.
 */
package com.elrorio.inet.mime;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

public class Attachment extends MimeMessage {
   private String fileName;
   private String defaultContentType;
   /**
    * Filled once by the static initializer; the code below reads indices 0 to 17.
    */
   private static final String[] lookupTable;

   public Attachment(File file, String defaultContentType) throws IOException, MimeException {
      super();
      this.fileName = file.getName();
      this.defaultContentType = defaultContentType;

      try (InputStream stream = Files.newInputStream(file.toPath())) {
         DataInputStream dataStream = new DataInputStream(stream);
         // Sized from the file length at call time; readFully throws EOFException if fewer bytes
         // can be read.
         byte[] data = new byte[(int)file.length()];
         dataStream.readFully(data);
         dataStream.close();
         // Runs after both fields are set, because loadContent reads fileName and
         // defaultContentType.
         this.loadContent(data);
      }
   }

   public Attachment(File file) throws IOException, MimeException {
      this(file, lookupTable[13]);
   }

   public Attachment(String fileName, byte[] data, String defaultContentType) throws MimeException {
      super();
      this.fileName = new String(fileName);
      this.defaultContentType = defaultContentType;
      this.loadContent(data);
   }

   public Attachment(String fileName, byte[] data) throws MimeException {
      this(fileName, data, lookupTable[1]);
   }

   /**
    * With fileName left null, loadContent skips the type-map lookup and adds no file name
    * attribute.
    */
   public Attachment(byte[] data) throws MimeException {
      super();
      this.loadContent(data);
   }

   /**
    * Builds from message.getMessage() without calling loadContent, so no headers are derived here.
    */
   public Attachment(MimeMessage message) throws MimeException {
      super(message.getMessage());
   }

   private void loadContent(byte[] data) throws MimeException {
      MimetypesFileTypeMap typeMap = new MimetypesFileTypeMap();
      String contentType = null;
      // Only a null fileName reaches the table fallback, since MimetypesFileTypeMap returns its
      // own default type for unknown extensions.
      contentType = this.fileName == null ? null : typeMap.getContentType(this.fileName);
      if (contentType == null) {
         contentType = lookupTable[15];
      }

      // Runs before the body is set; setContentType also writes the encoding header chosen from
      // this type.
      this.setContentType(contentType);
      MimeHeader header = new MimeHeader(lookupTable[16], lookupTable[9]);
      if (this.fileName != null) {
         header.addAttribute(new MimeHeaderAttr(lookupTable[17], this.fileName, this.defaultContentType));
      }

      this.addReplaceHeader(header);
      this.setBody(data);
   }

   @Override
   public String getContentType() {
      return super.getContentType();
   }

   @Override
   public void setContentType(String contentType) throws MimeException {
      MimeHeader header = null;

      try {
         // A type that fails to parse throws MimeTypeParseException, which selects the third
         // encoding value in the catch.
         MimeType mimeType = new MimeType(contentType);
         String baseType = mimeType.getBaseType();

         if (baseType != null && baseType.equalsIgnoreCase(lookupTable[10])) {
            header = new MimeHeader(lookupTable[2], lookupTable[7]);
         } else {
            header = new MimeHeader(lookupTable[2], lookupTable[8]);
         }
      } catch (MimeTypeParseException e) {
         header = new MimeHeader(lookupTable[2], lookupTable[6]);
      }

      // The encoding header is stored before delegating, so it stays in place even if the
      // superclass call then throws.
      this.addReplaceHeader(header);
      super.setContentType(contentType);
   }

   public String getContentEncoding() {
      MimeHeader header = this.getHeader(lookupTable[3]);
      return header != null ? header.getValue() : null;
   }

   public void setContentEncoding(String encoding) throws MimeException {
      MimeHeader header = new MimeHeader(lookupTable[2], encoding);
      this.addReplaceHeader(header);
   }

   /**
    * Tries an attribute of the first header, then a named attribute of a second header, then the
    * whole value of a third header, but only when the first header's value equals entry 5. Any
    * exception yields null.
    */
   public String getFilename() {
      String filename = null;

      try {
         MimeHeader header = this.getHeader(lookupTable[14]);
         MimeHeaderAttr attribute = null;
         if (header != null) {
            attribute = header.getAttribute(lookupTable[11]);
         }

         if (attribute != null) {
            filename = attribute.getValue();
         } else {
            MimeHeader secondHeader = this.getHeader(lookupTable[0]);
            if (secondHeader != null) {
               MimeHeaderAttr nameAttribute = secondHeader.getAttribute(lookupTable[4]);
               if (nameAttribute != null) {
                  filename = nameAttribute.getValue();
               }
            }

            if (filename != null) {
               return filename;
            }

            // a missing first header ends in the catch below with no filename
            if (!header.value.equals(lookupTable[5])) {
               return filename;
            }

            MimeHeader fallbackHeader = this.getHeader(lookupTable[12]);
            if (fallbackHeader == null) {
               return filename;
            }

            return fallbackHeader.getValue();
         }
      } catch (Exception ignored) {
      }

      return filename;
   }

   public byte[] getFileData() throws Exception {
      return this.getBodyData();
   }

   // Decodes the table of header names and values used above.
   static {
      // Builds 18 strings from two packed strings. Each chunk is XOR-decoded and interned, and the
      // character just past it gives the next chunk's length. When the first string runs out, the
      // second is read with its own starting length and key.
      String[] table = new String[18];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      int chunkLength = 12;
      int offset = -1;
      int key = 76;
      boolean secondPart = false;

      while (true) {
         ++offset;
         char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();

         for (int index = 0; index < chars.length; ++index) {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 106;
                  break;
               case 1:
                  mask = 37;
                  break;
               case 2:
                  mask = 10;
                  break;
               case 3:
                  mask = 58;
                  break;
               case 4:
                  mask = 3;
                  break;
               case 5:
                  mask = 85;
                  break;
               default:
                  mask = 87;
            }

            // Each char is XORed with the pass key combined with one of seven masks, picked by its
            // position modulo 7.
            chars[index] = (char)(chars[index] ^ (key ^ mask));
         }

         // count is never reset, so the second pass keeps filling after the first pass's entries.
         table[count++] = new String(chars).intern();
         offset += chunkLength;
         if (offset < packedLength) {
            chunkLength = packed.charAt(offset);
            continue;
         }

         if (secondPart) {
            break;
         }

         secondPart = true;
         packed = "";
         packedLength = "".length();
         chunkLength = 19;
         offset = -1;
         key = 61;
      }

      lookupTable = table;
   }
}

/*
 * Turns an MVS dataset listing received over FTP into FtpFile objects. parse skips one header
 * line, splits the remaining lines into ten columns with a separator taken from the decoded string
 * table, and keeps each one as an MvsFileRecord. Records then become FtpFile objects that carry
 * the dataset name, the parsed blksize column and the raw line. Each FtpFile gets this parser
 * attached, so its later date lookups come back to getDateTime and getFileDate. Those try the
 * patterns in DATE_FORMATS in order.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class MvsParser implements FtpFileParser {
   /**
    * Set once in the static block from the first two table entries; getFileDate tries them in this
    * order.
    */
   private static final String[] DATE_FORMATS;
   /**
    * Entry 2 is the split pattern that parseRecord passes to String.split, so it is read as a
    * regular expression.
    */
   private static final String[] STRINGS;

   // Decodes the string table; the first two entries are the date patterns.
   static {
      // Three slots: two date patterns followed by the column separator.
      String[] decoded = new String[3];
      int index = 0;
      String encoded = "";
      int encodedLength = "".length();
      // The table is length-prefixed: this is the length of the first chunk, and after each chunk
      // the char at the next position gives the length of the following one.
      char chunkLength = '\n';
      int position = -1;
      outer:
      while (true) {
         // Position starts at -1, so the first chunk begins at 0; on later passes this step skips
         // the length char. For example, with length 10 the chunk covers 0 to 9, the length char
         // sits at 10 and the next chunk starts at 11.
         position++;
         // Math.min clamps the end so that a last chunk shorter than its declared length cannot
         // throw.
         char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
         int charCount = chars.length;
         int i = 0;
         while (true) {
            if (charCount <= i) {
               String value = new String(chars).intern();
               decoded[index++] = value;
               // Once position passes the end of the table, every chunk has been decoded and the
               // statics are published.
               if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  break;
               }
               STRINGS = decoded;
               // A separate array keeps DATE_FORMATS to the patterns only, without the separator.
               String[] formats = new String[2];
               formats[0] = STRINGS[0];
               formats[1] = STRINGS[1];
               DATE_FORMATS = formats;
               break outer;
            }
            int mask;
            // The mask repeats with period 7 over the index within a chunk, so chars 0 and 7 share
            // a mask.
            switch (i % 7) {
               case 0:
                  mask = 96;
                  break;
               case 1:
                  mask = 112;
                  break;
               case 2:
                  mask = 101;
                  break;
               case 3:
                  mask = 52;
                  break;
               case 4:
                  mask = 111;
                  break;
               case 5:
                  mask = 98;
                  break;
               default:
                  mask = 71;
                  break;
            }
            // XOR with 29 ^ mask is its own inverse, so the same step both encodes and decodes.
            chars[i] = (char) (chars[i] ^ (29 ^ mask));
            i++;
         }
      }
   }

   @Override
   public Enumeration parse(BufferedReader reader) throws IOException {
      // Any exception, including runtime ones from parseRecord, is caught and rethrown as whatever
      // IoUtils.toIOException returns.
      try {
         // The header has to be consumed first, or it would be split as a record and its field
         // count checked like data.
         this.skipHeader(reader);
         return this.toFtpFiles(this.readRecords(reader)).elements();
      } catch (Exception e) {
         throw IoUtils.toIOException(e);
      }
   }

   @Override
   public Date getFileDate(String date) throws ParseException {
      String marker = FtpEvent.getFlag();
      int i = 0;
      while (i < DATE_FORMATS.length) {
         try {
            // The first pattern that parses wins, so the order of DATE_FORMATS decides ambiguous
            // dates; if none parses, the method returns null instead of throwing.
            return this.parseDate(date, DATE_FORMATS[i]);
         } catch (Exception e) {
            i++;
            if (marker == null) {
               return null;
            }
         }
      }
      return null;
   }

   @Override
   public Date getDateTime(FtpFile file) throws ParseException {
      return this.getFileDate(file.getDate());
   }

   private void skipHeader(BufferedReader reader) throws IOException {
      // Exactly one header line is dropped.
      reader.readLine();
   }

   private List readRecords(BufferedReader reader) throws IOException {
      String marker = FtpEvent.getFlag();
      // A LinkedList keeps records in listing order.
      List records = new LinkedList<>();
      String line;
      while ((line = reader.readLine()) != null) {
         MvsParser.MvsFileRecord record = this.parseRecord(line);
         if (marker == null) {
            return records;
         }
         records.add(record);
      }
      return records;
   }

   private MvsParser.MvsFileRecord parseRecord(String line) {
      // The line needs at least ten fields or indexing throws ArrayIndexOutOfBoundsException;
      // extra fields are dropped. String.split also drops trailing empty strings, so empty last
      // columns lower the count.
      String[] fields = line.split(STRINGS[2]);
      // Columns 0 to 9 map to volume, unit, referred, ext, used, recfm, lrecl, blksize, dsorg and
      // dsname, in that order.
      return new MvsParser.MvsFileRecord(line, fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], fields[8], fields[9]);
   }

   private Vector toFtpFiles(List records) {
      // A Vector is used because parse returns its elements() Enumeration.
      Vector files = new Vector<>();
      String marker = FtpEvent.getFlag();
      Iterator iterator = records.iterator();
      while (iterator.hasNext()) {
         FtpFile file = ((MvsParser.MvsFileRecord) iterator.next()).asFile();
         // Attaching the parser lets the file send its date parsing back to this class.
         file.setFtpFileParser(this);
         if (marker == null) {
            return files;
         }
         files.add(file);
      }
      return files;
   }

   private Date parseDate(String text, String pattern) throws Exception {
      // A fresh SimpleDateFormat per call means no formatter state is shared between threads.
      return (new SimpleDateFormat(pattern)).parse(text);
   }

   /**
    * Immutable holder for one listing line: the raw text plus its ten columns, kept as strings.
    */
   public static class MvsFileRecord {
      public final String line;
      public final String volume;
      public final String unit;
      public final String referred;
      public final String ext;
      public final String used;
      public final String recfm;
      public final String lrecl;
      public final String blksize;
      public final String dsorg;
      public final String dsname;
      /**
       * Ten label prefixes used by toString, stored in decoding order, not in field order.
       */
      private static final String[] LABELS;

      // Decodes the field labels in chunks; the key changes after the first group of chunks.
      static {
         String[] decoded = new String[10];
         int index = 0;
         String encoded = "";
         int encodedLength = "".length();
         char chunkLength = '\b';
         int position = -1;
         outer:
         while (true) {
            // The key is re-set on each pass of the outer loop, so the whole first group decodes
            // with 106.
            int key = 106;
            position++;
            String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            int stage = -1;
            while (true) {
               char[] chars = chunk.toCharArray();
               int charCount = chars.length;
               int i = 0;
               while (true) {
                  if (charCount <= i) {
                     String value = new String(chars).intern();
                     switch (stage) {
                        case 0:
                           decoded[index++] = value;
                           if ((position += chunkLength) < encodedLength) {
                              chunkLength = encoded.charAt(position);
                              break;
                           }
                           LABELS = decoded;
                           break outer;
                        default:
                           decoded[index++] = value;
                           if ((position += chunkLength) < encodedLength) {
                              chunkLength = encoded.charAt(position);
                              // Restarting the outer loop moves on to the next chunk of the first
                              // group.
                              continue outer;
                           }
                           // When the first group runs out, decoding switches to a second source
                           // with its own starting length.
                           encoded = "";
                           encodedLength = "".length();
                           chunkLength = '\u0017';
                           position = -1;
                           break;
                     }
                     // Chunks of the second group keep key 98 because they loop inside without
                     // returning to the outer reset; in stage 0 the finished table is published.
                     key = 98;
                     position++;
                     chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                     stage = 0;
                     break;
                  }
                  int mask;
                  switch (i % 7) {
                     case 0:
                        mask = 54;
                        break;
                     case 1:
                        mask = 51;
                        break;
                     case 2:
                        mask = 51;
                        break;
                     case 3:
                        mask = 50;
                        break;
                     case 4:
                        mask = 60;
                        break;
                     case 5:
                        mask = 99;
                        break;
                     default:
                        mask = 4;
                        break;
                  }
                  chars[i] = (char) (chars[i] ^ (key ^ mask));
                  i++;
               }
            }
         }
      }

      public MvsFileRecord(String line, String volume, String unit, String referred, String ext, String used, String recfm, String lrecl, String blksize, String dsorg, String dsname) {
         this.line = line;
         this.volume = volume;
         this.unit = unit;
         this.referred = referred;
         this.ext = ext;
         this.used = used;
         this.recfm = recfm;
         this.lrecl = lrecl;
         this.blksize = blksize;
         this.dsorg = dsorg;
         this.dsname = dsname;
      }

      public FtpFile asFile() {
         // Only dsname, the parsed blksize and the raw line carry listing data; the other
         // arguments are fixed blanks, false or 0.
         return new FtpFile(this.dsname, this.parseBlockSize(), "", "", "", "", "", false, false, "", 0, this.line);
      }

      @Override
      public String toString() {
         FtpEvent.getFlag();
         // Labels are used in the order 8, 9, 4, 3, 0, 7, 5, 1, 6, 2, each value is closed by a
         // quote, and a closing brace ends the text.
         String result = new StringBuilder().append(LABELS[8]).append(this.volume).append('\'').append(LABELS[9]).append(this.unit).append('\'').append(LABELS[4]).append(this.referred).append('\'').append(LABELS[3]).append(this.ext).append('\'').append(LABELS[0]).append(this.used).append('\'').append(LABELS[7]).append(this.recfm).append('\'').append(LABELS[5]).append(this.lrecl).append('\'').append(LABELS[1]).append(this.blksize).append('\'').append(LABELS[6]).append(this.dsorg).append('\'').append(LABELS[2]).append(this.dsname).append('\'').append('}').toString();
         if (Message.getStateTag() == null) {
            FtpEvent.setFlag("");
         }
         return result;
      }

      private long parseBlockSize() {
         // A blksize such as "6160" gives 6160, and one with a leading plus sign also parses;
         // non-numeric or blank text gives 0.
         try {
            return Long.parseLong(this.blksize);
         } catch (NumberFormatException e) {
            return 0L;
         }
      }
   }
}

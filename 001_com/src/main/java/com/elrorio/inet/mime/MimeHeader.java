/*
 * Represents one MIME header line as a name, a value and an ordered list of MimeHeaderAttr
 * parameters. A header is built either from name/value text, where encodeValue runs the value
 * through RFC2047Encoder (address-list headers are split into single addresses first), or from raw
 * bytes, which parse unfolds, splits at the first colon and, for names matching two table entries,
 * splits further at semicolons into attributes. toString joins the name, value and attributes and
 * passes the result to fold, which wraps it at 75 columns at most once per instance. Most methods
 * first read the static MimeMessage.verified flag and take a short path when it is set.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.ToggleFlag;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class MimeHeader implements MimeConstants, Serializable {
   protected String name;
   protected String value;
   /**
    * MimeHeaderAttr entries kept in insertion order for toString; addAttribute keeps their names
    * unique ignoring case.
    */
   private Vector attributes = null;
   /**
    * Turns wrapping in fold on or off; setFolding changes it.
    */
   private boolean folding = true;
   /**
    * Set by the first fold that wraps, after which every later fold on this instance returns its
    * input unchanged, however long.
    */
   private boolean folded = false;
   /**
    * Text constants indexed by slot, filled once by the static initializer and read by the
    * constructors, parse, getValueString, toString, fold and unfold.
    */
   private static final String[] strings;
   // decodes the string table
   static {
      // Each block below XORs every char of its literal with the key char at position i % 5 and
      // interns the result into the slot whose index the rest of the class uses.
      String[] tmp =  new String[22];
      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[0] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[1] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[2] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[3] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[4] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[5] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[6] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[7] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[8] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[9] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[10] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[11] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[12] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[13] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[14] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[15] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[16] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[17] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[18] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[19] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[20] = new String(decrypt).intern();}

      {char[] decrypt = "".toCharArray();
        for(int i = 0; i < decrypt.length; i++)
            decrypt[i] ^= (char)(",v\u001F*k".charAt(i%5));
        tmp[21] = new String(decrypt).intern();}

      // The shared field is assigned only after all 22 slots have been filled.
      strings = tmp;
   }

   /**
    * Empty name and value with the table's default encoding in strings[1]; the byte-array
    * constructor relies on this before parse overwrites name and value.
    */
   public MimeHeader() throws MimeException {
      this("", "", strings[1]);
   }

   public MimeHeader(String name, String value) throws MimeException {
      this(name, value, strings[1]);
   }

   /**
    * The raw value is stored first and then replaced by the encoded one; an encoding Java does not
    * support surfaces as MimeException with the encoding name appended to strings[7].
    */
   public MimeHeader(String name, String value, String encoding) throws MimeException {
      this.name = name;
      this.value = value;
      this.attributes = new Vector();

      try {
         this.value = this.encodeValue(name, value, encoding);
      } catch (UnsupportedEncodingException e) {
         throw new MimeException(strings[7] + encoding);
      }
   }

   /**
    * Chaining to the no-arg constructor creates the attribute vector that parse fills through
    * addAttribute.
    */
   public MimeHeader(byte[] header) throws MimeException {
      this();
      this.parse(header);
   }

   /**
    * Chooses the encoding by header name, compared ignoring case with table entries: three names
    * keep the value unchanged, four are address lists, and any other has its whole value RFC
    * 2047-encoded with offset name.length() + 2, the columns taken by the name and separator; a
    * 7-char name gives offset 9. When verified is set the name itself is returned.
    */
   private String encodeValue(String name, String value, String encoding) throws UnsupportedEncodingException {
      if (MimeMessage.verified) {
         return name;
      } else {
         if (name.equalsIgnoreCase(strings[11]) || name.equalsIgnoreCase(strings[15]) || name.equalsIgnoreCase(strings[13])) {
            return value;
         }

         boolean isEmailHeader = name.equalsIgnoreCase(strings[12]);
         if (!isEmailHeader) {
            isEmailHeader = name.equalsIgnoreCase(strings[18]);
         }

         if (!isEmailHeader) {
            isEmailHeader = name.equalsIgnoreCase(strings[17]);
         }

         if (!isEmailHeader) {
            isEmailHeader = name.equalsIgnoreCase(strings[14]);
         }

         if (!isEmailHeader) {
            return this.encodeText(value, encoding, name.length() + 2);
         }

         // Each parsed address is written in turn, with strings[10] between addresses; a null or
         // blank display name yields the bare email, otherwise the encoded display name is
         // followed by strings[16], the trimmed email and a closing literal.
         EmailAddressList eal = new EmailAddressList(value);
         Enumeration addrs = eal.getEmailAddresses();
         StringBuffer buffer = new StringBuffer();

         boolean firstLine;
         for(firstLine = true; addrs.hasMoreElements();) {
            EmailAddress addr = (EmailAddress)addrs.nextElement();
            String displayName = addr.getName();
            String email = addr.getEmail();
            if (MimeMessage.verified) {
               return email;
            }

            if (!firstLine) {
               buffer.append(strings[10]);
            } else {
               firstLine = false;
            }

            if (displayName == null || displayName.trim().length() == 0) {
               buffer.append(email);
               continue;
            }

            StringBuffer buffer1 = new StringBuffer();
            displayName = displayName.trim();
            email = email.trim();
            // When the trimmed display name starts and ends with the delimiter literals, its first
            // and last chars are dropped, the inner text is encoded and the literals are written
            // back around it; otherwise the whole name is encoded with offset 0.
            if (!displayName.startsWith("")) {
               buffer1.append(this.encodeText(displayName, encoding, 0));
            } else if (displayName.endsWith("")) {
               buffer1.append("");
               buffer1.append(this.encodeText(displayName.substring(1, displayName.length() - 1), encoding, 0));
               buffer1.append("");
               if (MimeMessage.verified) {
                  buffer1.append(this.encodeText(displayName, encoding, 0));
               }
            } else {
               buffer1.append(this.encodeText(displayName, encoding, 0));
            }

            buffer1.append(new StringBuffer().append(strings[16]).append(email).append("").toString());
            buffer.append(buffer1.toString());
            if (MimeMessage.verified) {
               break;
            }
         }

         return buffer.toString();
      }
   }

   /**
    * Null text becomes an empty string so RFC2047Encoder.encode always gets a non-null string;
    * offset is the column already used on the current line.
    */
   private String encodeText(String text, String encoding, int offset) throws UnsupportedEncodingException {
      if (MimeMessage.verified) {
         return text;
      } else {
         if (text == null) {
            text = "";
         }

         return RFC2047Encoder.encode(text, encoding, offset);
      }
   }

   protected void parse(byte[] header) throws MimeException {
      this.parse(new ByteBuffer(header));
   }

   /**
    * Unfolds first so the colon search sees one joined line; the name is the bytes before the
    * first ':' and the value the bytes after it, minus one leading space. For names starting with
    * strings[3] or strings[2] the value is split on attrDelimiter: the first token is the value
    * and each later non-blank token becomes an attribute. Encoding failures become
    * MimeException(strings[4]); any other exception is wrapped with its text after strings[6].
    */
   protected void parse(ByteBuffer header) throws MimeException {
      // When set, the name is not read, the leading space is kept and matches holds only the
      // leading-space test.
      boolean changed = MimeMessage.verified;
      header = new ByteBuffer(this.unfold(header.toString()).getBytes());

      try {
         int breakIndex = header.indexOf((byte)':');
         ByteBuffer header_name = header.getBuffer(0, breakIndex);
         ByteBuffer header_value = header.getBuffer(breakIndex + 1);
         // strings[5] names the charset used for every byte-to-text conversion in this method.
         boolean matches = header_value.startsWith(" ", strings[5]);
         if (!changed) {
            if (matches) {
               header_value = header_value.getBuffer(1);
            }

            this.name = header_name.toString(strings[5]);
            matches = this.name.toLowerCase().startsWith(strings[3]);
            if (!matches) {
               matches = this.name.toLowerCase().startsWith(strings[2]);
            }
         }

         if (matches) {
            ByteBufferTokenizer tk = new ByteBufferTokenizer(header_value, attrDelimiter);
            this.value = tk.nextToken().toString(strings[5]);

            while(tk.hasMoreElements()) {
               ByteBuffer attrBuffer = tk.nextToken();
               // A blank token ends parsing, so tokens after it are never read.
               if (changed || attrBuffer.toString().trim().length() == 0) {
                  return;
               }

               MimeHeaderAttr attr = new MimeHeaderAttr();
               attr.parse(attrBuffer);
               // A repeated attribute name replaces the earlier entry rather than adding a second
               // one.
               this.addAttribute(attr);
               if (changed) {
                  ToggleFlag.state = !ToggleFlag.state;
                  this.value = header_value.toString(strings[5]);
                  return;
               }
            }

            return;
         }

         // Headers not split into attributes keep the whole value, semicolons included.
         this.value = header_value.toString(strings[5]);
      } catch (UnsupportedEncodingException e) {
         throw new MimeException(strings[4]);
      } catch (Exception e) {
         throw new MimeException(strings[6] + e, e);
      }
   }

   public String getName() {
      return this.name;
   }

   /**
    * Every double quote is removed from the decoded value, so quoted and unquoted forms read the
    * same.
    */
   public String getValue() {
      return MimeMessage.removeChar(this.getValueString(), '"');
   }

   /**
    * Values of the two attribute-split headers, and values without the strings[9] marker, come
    * back unchanged. Otherwise each slice from a strings[9] match to two past the next strings[8]
    * match is decoded by RFC2047Encoder.decode, and plain text between slices is kept only when
    * not all whitespace, so adjacent encoded slices join with no gap. Any exception stops the scan
    * and returns what was built so far.
    */
   public String getValueString() {
      boolean verified = MimeMessage.verified;
      String lowerName = this.name.toLowerCase();
      if (verified) {
         return lowerName;
      }

      if (lowerName.equals(strings[3]) || this.name.toLowerCase().equals(strings[2])) {
         return this.value;
      }

      if (this.value.indexOf(strings[9]) == -1) {
         return this.value;
      } else {
         StringBuffer buffer = new StringBuffer();

         try {
            int previousPos = 0;
            int pos = -1;
            int newPos = -1;

            do {
               pos = this.value.indexOf(strings[9], previousPos);
               if (pos == -1) {
                  buffer.append(this.value.substring(previousPos));
                  break;
               }

               // A strings[9] match at 4 with the next strings[8] match at 20 gives newPos 22, so
               // chars 4 to 21 are decoded and scanning resumes at 22.
               newPos = this.value.indexOf(strings[8], pos) + 2;
               if (newPos == -1) {
                  buffer.append(this.value.substring(previousPos));
                  break;
               }

               // Whitespace-only gaps between two decoded slices are dropped here.
               if (pos > previousPos) {
                  String token = this.value.substring(previousPos, pos);
                  if (token.trim().length() != 0) {
                     buffer.append(token);
                  }
               }

               previousPos = newPos;
               String quotedString = this.value.substring(pos, newPos);
               buffer.append(RFC2047Encoder.decode(quotedString));
            } while (!verified);
         } catch (Exception e) {
         }

         return buffer.toString();
      }
   }

   public void setName(String name) {
      this.name = name;
   }

   /**
    * Stored as given, with none of the encoding the constructor applies.
    */
   public void setValue(String value) {
      this.value = value;
   }

   /**
    * Scans all entries comparing lowercased names; the last match is replaced in place, keeping
    * its position, and with no match the attribute is appended. A null name on either side throws
    * NullPointerException.
    */
   public void addAttribute(MimeHeaderAttr attr) {
      boolean verified = MimeMessage.verified;
      int replaceIndex = -1;
      int i = 0;

      while(i < this.attributes.size()) {
         MimeHeaderAttr existing = (MimeHeaderAttr)this.attributes.elementAt(i);
         if (verified) {
            break;
         }

         boolean replace = existing.name.toLowerCase().equals(attr.name.toLowerCase());
         if (replace) {
            replaceIndex = i;
         }

         ++i;
      }

      if (verified) {
         return;
      }

      if (replaceIndex != -1) {
         this.attributes.set(replaceIndex, attr);
         return;
      }

      this.attributes.add(attr);
   }

   public void addAttribute(String attrName, String attrValue) throws MimeException {
      MimeHeaderAttr attr = new MimeHeaderAttr(attrName, attrValue);
      this.addAttribute(attr);
   }

   /**
    * Index follows insertion order; an out-of-range index makes Vector throw
    * ArrayIndexOutOfBoundsException.
    */
   public void removeAttribute(int index) {
      this.attributes.removeElementAt(index);
   }

   /**
    * Returns the first attribute whose name matches ignoring case, or null when none does.
    */
   public MimeHeaderAttr getAttribute(String name) {
      boolean verified = MimeMessage.verified;
      int i = 0;

      while(i < this.attributes.size()) {
         MimeHeaderAttr existing = (MimeHeaderAttr)this.attributes.elementAt(i);
         if (!verified) {
            if (existing.name.toLowerCase().equals(name.toLowerCase())) {
               return existing;
            }

            ++i;
         }

         if (verified) {
            break;
         }
      }

      return null;
   }

   public Enumeration getAttributes() {
      return this.attributes.elements();
   }

   /**
    * Builds name, strings[20] and value, then strings[21] before each attribute in order, and
    * folds the result; as fold sets folded, only the first call on an instance can wrap.
    */
   public String toString() {
      boolean verified = MimeMessage.verified;
      StringBuffer buffer = new StringBuffer(this.name);
      buffer.append(strings[20]);
      buffer.append(this.value);
      int i = 0;

      while(i < this.attributes.size()) {
         buffer.append(strings[21]);
         if (verified) {
            return this.fold(buffer.toString());
         }

         MimeHeaderAttr attr = (MimeHeaderAttr)this.attributes.elementAt(i);
         buffer.append(attr.toString());
         ++i;
         if (verified) {
            break;
         }
      }

      return this.fold(buffer.toString());
   }

   /**
    * Returns str unchanged when folding is off, verified is set, str has at most 75 chars or this
    * header is already folded. Otherwise the text up to the first separator stays on the first
    * line and the rest is cut at the last space at or before column 75; each piece after the first
    * gets a leading space, pieces are joined by strings[0], and the last is prefixed by
    * strings[19]. For a 120-char rest whose last space in range is at 60, one 60-char piece is
    * written, then strings[19] and the remaining 60 chars.
    */
   protected String fold(String str) {
      boolean verified = MimeMessage.verified;
      if (!this.folding || verified) {
         return str;
      } else {
         int wrapLength = 75;
         if (str.length() > wrapLength && !this.folded) {
            StringBuffer buffer = new StringBuffer();
            String temp = str;
            String first = null;
            int firstLineInserted = 0;

            String rest;
            int spaceIndex;
            String token;
            spaceIndex = temp.indexOf("");

            first = temp.substring(0, spaceIndex + 1);
            rest = temp.substring(spaceIndex + 1);
            buffer.append(first);

            while(true) {
               spaceIndex = rest.lastIndexOf(" ", wrapLength);
               // With no usable space the rest is cut at fixed width: the first chunk is shortened
               // by first.length() so that line totals 75 chars, and later chunks take 75 each.
               if (spaceIndex <= 0) {
                  // no space to break at: cut the rest into fixed-width pieces
                  try {
                     while(true) {
                        int cutIndex;
                        if (firstLineInserted == 0) {
                           cutIndex = wrapLength - first.length();
                        } else {
                           cutIndex = wrapLength;
                        }

                        first = rest.substring(0, cutIndex);
                        rest = rest.substring(cutIndex);

                        if (firstLineInserted == 0) {
                           ++firstLineInserted;
                           buffer.append(first);
                        } else {
                           buffer.append(new StringBuffer().append(" ").append(first).toString());
                        }

                        if (rest.length() <= wrapLength) {
                           break;
                        }

                        buffer.append(strings[0]);
                     }

                     buffer.append(new StringBuffer().append(strings[19]).append(rest).toString());
                  } catch (IndexOutOfBoundsException e) {
                     buffer.append(new StringBuffer().append(rest).append(strings[0]).toString());
                  }

                  break;
               }

               first = rest.substring(0, spaceIndex);
               // rest keeps the space it was cut at, so the next cut and the closing line start
               // with that space.
               rest = rest.substring(spaceIndex);
               if (firstLineInserted == 0) {
                  ++firstLineInserted;
                  buffer.append(first);
               } else {
                  buffer.append(new StringBuffer().append(" ").append(first).toString());
               }

               if (rest.length() > wrapLength) {
                  buffer.append(strings[0]);
               } else {
                  buffer.append(new StringBuffer().append(strings[19]).append(rest).toString());
                  break;
               }
            }

            this.folded = true;
            token = buffer.toString();
            return token;
         } else {
            return str;
         }
      }
   }

   /**
    * StringTokenizer treats each char of strings[0] as a delimiter and skips empty tokens; every
    * remaining line is trimmed and the lines are joined with single spaces.
    */
   protected String unfold(String header) {
      boolean verified = MimeMessage.verified;
      StringBuffer buffer = new StringBuffer();
      StringTokenizer stk = new StringTokenizer(header, strings[0]);
      boolean first = true;

      while(stk.hasMoreElements()) {
         String line = ((String)stk.nextElement()).trim();
         if (verified) {
            return line;
         }

         if (first) {
            buffer.append(line);
         } else {
            buffer.append(new StringBuffer().append(" ").append(line).toString());
         }

         first = false;
         if (verified) {
            break;
         }
      }

      return buffer.toString();
   }

   public boolean isFolding() {
      return this.folding;
   }

   public void setFolding(boolean folding) {
      this.folding = folding;
   }

   /**
    * Outside verified mode, a null name is invalid and any other name is valid only if non-empty
    * after trimming.
    */
   public boolean isValid() {
      boolean verified = MimeMessage.verified;
      String trimmedName = this.name;
      if (!verified) {
         if (trimmedName == null) {
            return false;
         }

         trimmedName = this.name.trim();
      }

      int length = trimmedName.length();
      if (verified) {
         return (length & 1) != 0;
      }

      return length > 0;
   }

   /**
    * Byte 59 is the ASCII semicolon that separates header parameters.
    */
   private static final byte[] attrDelimiter = new byte[]{59};
}

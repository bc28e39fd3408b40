package com.elrorio.inet.util;

import java.util.Vector;
import java.util.zip.CRC32;

/**
 * The <code>YEnc</code> class used to encode and decode data using
 * yEnc protocol.
 */

public class YEnc implements Codec {

  private YEncHeader header;
  private YEncTrailer trailer;
  private YEncPart part;
  private int maxLineLength = 128;

  private static final String[] messages;

  static {
    String[] strings = new String[13];
    int nStrings = 0;
    String sharedString = "";
    char seed = 13;
    int nativeEncoding = -1;
    int xorKey = 64;
    byte mode = -1;

    while (true) {
      nativeEncoding += 1;
      String nextString = sharedString.substring(nativeEncoding, Math.min(nativeEncoding + seed, sharedString.length()));
      char[] chars = nextString.toCharArray();
      int length = chars.length;
      int i = 0;
      while (length > i) {
        char c = chars[i];
        chars[i] = (char) (c ^ xorKey ^ (i % 7 == 0 ? 51 : i % 7 == 1 ? 74 : i % 7 == 2 ? 84 : i % 7 == 3 ? 41 : i % 7 == 4 ? 51 : i % 7 == 5 ? 72 : 58));
        i++;
      }
      String decodedString = new String(chars).intern();

      strings[nStrings++] = decodedString;
      nativeEncoding += seed;
      if (nativeEncoding < sharedString.length()) {
        seed = sharedString.charAt(nativeEncoding);
        continue;
      }
      if (mode == 0) {
        break;
      }
      // the second block is decoded with another key
      sharedString = "";
      seed = 11;
      nativeEncoding = -1;
      xorKey = 126;
      mode = 0;
    }
    messages = strings;
  } //static

  /**
   * Constructs new <code>YEnc</code> codec instance.
   */
  public YEnc() {}

  /**
   * Constructs new <code>YEnc</code> codec instance.
   * @param maxLineLength maximum length of encoded data line
   */
  public YEnc(int maxLineLength) {
    this.maxLineLength = maxLineLength;
  }

  /**
   * Decodes yEnc-encoded data. CRC values present in the trailer are checked for integrity
   * @param data data to decode in char array
   * @return decoded byte array
   * @throws Exception if the data is malformed or a CRC check fails
   */
  @Override
  public byte[] decode(char[] data) throws Exception {

    header = null;
    trailer = null;
    part = null;

    byte[] temp = new byte[data.length];
    byte[] decoded = new byte[0];
    int pos = 0;

    String[] strings = TimedSocket.getFlags();
    CRC32 crc = new CRC32();
    CRC32 partCrc = new CRC32();

    //split input buffer by lines
    Vector v = splitLines(data);

    header = null;
    trailer = null;
    part = null;

    //parse lines in vector
    String[] localStrings = strings;
    for (int i = 0, n = v.size(); i < n; i++) {

      char[] line = (char[])v.get(i);

      //process header
      if (YEncUtil.isHeader(line)) {
        header = new YEncHeader();
        header.parseHeader(line);
        long size = header.getSize();
        if (size < 0 || size > Integer.MAX_VALUE) {
          throw new Exception("Invalid size: " + size);
        }
        decoded = new byte[(int)Math.min(size, (long)data.length)];
        if (localStrings != null) {
          continue;
        }
      }

      //process trailer
      if (YEncUtil.isTrailer(line)) {
        trailer = new YEncTrailer();
        trailer.parseTrailer(line);
        if (localStrings != null) {
          continue;
        }
      }

      //get part and redimension decoded buffer
      if (YEncUtil.isPart(line)) {
        part = new YEncPart();
        part.parsePart(line);
        long partSize = part.getEnd() - part.getBegin() + 1;
        if (partSize < 0 || partSize > data.length) {
          throw new Exception("Invalid part size: " + partSize);
        }
        decoded = new byte[(int)partSize];
        if (localStrings != null) {
          continue;
        }
      }

      //decode data
      if (header != null) {
        if (trailer == null) {
          int k = 0;
          do {
            if (k >= line.length) {
              break;
            }
            int ch = line[k];
            if (ch == '=') {
              if (k == line.length - 1) {
                throw new Exception(messages[2]);
              }
              line[++k] = (char)((line[k] - 64)%255);
            }
            ch = YEncUtil.yDecode(line[k]);
            if (pos >= decoded.length) {
              throw new Exception("Data exceeds declared size: " + decoded.length);
            }
            decoded[pos++] = (byte)ch;
            crc.update(ch);
            partCrc.update(ch);
            k++;
          }
          while (localStrings != null);
        }
      }

    }

    //check CRC
    if (trailer != null
     && (trailer.getCRC() !=  -1
     && trailer.getCRC() != -1 && trailer.getCRC() != crc.getValue())) {
      throw new Exception(messages[9]);
    }

    //check part CRC
    if (trailer != null
     && (trailer.getPCRC() != -1
     && trailer.getPCRC() != -1 && trailer.getPCRC() != partCrc.getValue())) {
      throw new Exception(messages[12]);
    }

    //a header is required
    if (header == null) {
      throw new Exception(messages[8]);
    }

    //return decoded data
    return decoded;
  }

  /**
   * Encodes data with a default file name
   * @param data data to encode
   * @return output char buffer containing whole encoded data
   */
  @Override
  public char[] encode(byte data[]) {
    return encode(data, messages[6]);
  }

  /**
   * Encodes data with the given file name, or a default one if it is null or empty
   * @param data data to encode
   * @param filename file name written to the header line
   * @return output char buffer containing whole encoded data
   */
  public char[] encode(byte data[], String filename) {

    int lineLength = 0;
    CRC32 crc = new CRC32();
    CRC32 partCrc = new CRC32();

    String[] strings = TimedSocket.getFlags();
    StringBuffer outBuffer = new StringBuffer();

    String[] localStrings = strings;
    String localFileName = filename;

    if (localStrings != null) {
      if (localFileName != null) {
        int n = filename.length();
        if (localStrings != null ) {
          if (n == 0) {
            localFileName = messages[5];
            filename = localFileName;
          }
        } else {
          localFileName = messages[5];
          filename = localFileName;
        }
      } else {
        localFileName = messages[5];
        filename = localFileName;
      }
      outBuffer.append(messages[0] + maxLineLength + messages[10] + data.length
                        + messages[3] + filename + messages[4]);
    }

    for (int i = 0; i < data.length; i++) {
      crc.update(data[i]);
      char encoded = YEncUtil.yEncode((char)data[i]);
      if (localStrings != null) {
        boolean shouldEscape = YEncUtil.yShouldEscape(encoded, lineLength, maxLineLength);
        if (localStrings != null ) {
          if (!shouldEscape) {
            outBuffer.append(encoded);
          } else {
            outBuffer.append("");
            outBuffer.append(YEncUtil.yEscape(encoded));
            lineLength++;
          }
        } else {
          outBuffer.append(encoded);
        }
      }

      lineLength++;

      if (localStrings != null ) {
        if (lineLength >= maxLineLength) {
          outBuffer.append(messages[1]);
          lineLength = 0;
        }
      }
    }

    outBuffer.append(messages[1]);
    outBuffer.append(messages[11] + data.length + messages[7]
                + Long.toHexString(crc.getValue()));
    char[] encodedData = new char[outBuffer.length()];
    outBuffer.getChars(0, outBuffer.length(), encodedData, 0);

    return encodedData;
  }

  /**
   * Splits data to yEnc-compliant lines (capable of LF and CRLF line ends)
   * @param data input data char buffer
   * @return vector containing separated lines in char arrays
   */
  private Vector splitLines(char[] data) {
    int buf_index = 0;
    char [] buf = new char[1024];
    Vector v = new Vector();

    String localStrings[] = TimedSocket.getFlags();
    for (int i = 0; i < data.length; i++) {
      char ch = data[i];
      if (localStrings != null ) {
        if (ch == 13) {
          continue;
        }
      }
      if (localStrings != null ) {
        if (ch == 10) {
          char[] tline = new char[buf_index];
          for (int j = 0;
            (localStrings != null ? j < buf_index : true);
            j++) {

            tline[j] = buf[j];
            if (localStrings == null) {
              break;
            }
          }
          buf_index = 0;
          v.add(tline);
          continue;
        }
      }

      if (buf_index < 1024) {
        buf[buf_index++] = data[i];
        if (localStrings != null) {
          continue;
        }
      }
      //buffer is full: store it and continue with a new one
      v.add(buf);
      buf = new char[1024];
      buf_index = 0;
      buf[buf_index++] = data[i];
    }
    if (buf_index > 0) {
      char[] tline = new char[buf_index];
      System.arraycopy(buf, 0, tline, 0, buf_index);
      v.add(tline);
    }

    return v;
  }

  /**
   * Returns the binary data max line length.
   * @return maxLineLength binary data max line length.
   */
  public int getMaxLineLength(){
    return this.maxLineLength;
  }

  /**
   * Sets the binary data max line length.
   * @param maxLineLength binary data max line length.
   */
  public void setMaxLineLength(int maxLineLength){
    this.maxLineLength = maxLineLength;
  }

  /**
   * Returns the binary data begin value.
   * @return begin binary data begin value.
   */
  public long getBegin(){
    return part.getBegin();
  }

  /**
   * Returns the binary data end value.
   * @return end binary data end value.
   */
  public long getEnd(){
    return part.getEnd();
  }

  /**
   * Returns the binary data line length.
   * @return long binary data line length.
   */
   public long getLineLength(){
      return header.getLines();
  }

  /**
   * Returns the binary data file name.
   * @return String binary data file name.
   */
   public String getFileName(){
      return header.getFileName();
  }

  /**
   * Returns size of the binary data.
   * @return long size of the binary data.
   */
   public long getSize(){
      return header.getSize();
  }

}

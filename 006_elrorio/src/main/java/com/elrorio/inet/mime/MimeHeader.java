package com.elrorio.inet.mime;

import com.elrorio.inet.HeaderValue;

import com.elrorio.inet.HeaderTokenizer;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.event.Event;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Instances of this class represent MIME Headers, and optionally may
 * contain parameters in name/value pairs.  MimeHeader contains a
 * name/value pair, and a collection of optional parameters. Both the
 * name and value fields are simply string values.  The collection of
 * parameters is attached to the value field of the header.
 */
public class MimeHeader implements MimeEntity, Serializable {

  /**
   * 
   * The name and value pair of the header.
   */
  protected String name;
  protected String value;

  /**
   * 
   * The Vector of optional parameters.
   */
  private Vector parameters = null;

  /**
   * 
   * <p>Header values can be wrapped across multiple lines.  If the
   * folding bit is set to true (the default), the header will be
   * wrapped automatically on output.  If this bit is set to false,
   * then no automatic wrapping is performed.</p>
   *
   */
  private boolean folding = true;
  private boolean folded = false;

  private static final byte[] SEMICOLON_DELIMITER = new byte[] {';'};


  /**
   * 
   * Instantiate a Mime Header with no name or value.
   */
  public MimeHeader() throws MimeException {
    this("", "", strings[9]);
  } // MimeHeader()

  /**
   * 
   * Instantiate a Mime Header with a given name and value.
   *
   * @param name The name field of the header.
   * @param value The value field of the header.
   */
  public MimeHeader(String name, String value) throws MimeException {
    this(name, value, strings[9]);
  } // MimeHeader()

  /**
   * 
   * Instantiate a Mime Header with a given name, value, and
   * character encoding.
   */
  public MimeHeader(String name, String value, String charset)
      throws MimeException {
    this.name = name;
    this.value = value;
    this.parameters = new Vector();

    try {
      this.value = encodeValue(name, value, charset);
    }
    catch (UnsupportedEncodingException uee) {
      throw
        new MimeException(
            strings[16] + charset);
    }
  } // MimeHeader()

  /**
   * 
   * Instantiates a MimeHeader from a byte array.  Should be used if
   * the bytes are read in from a stream or as a block.
   *
   * @param src The source byte array that represents the header.
   */
  public MimeHeader(byte[] src) throws MimeException {
    this();
    parse(src);
  } // MimeHeader()

  /**
   * 
   * Encodes the header's value.  If the name specifies the header is
   * one that contains an entity, the names of its parameters are
   * encoded as words.  Otherwise the whole value is encoded as
   * words.
   */
  private String encodeValue(String name, String value, String charset)
      throws UnsupportedEncodingException {
    boolean flag = MimePart.flag;

    if (name.equalsIgnoreCase(strings[8]) ||

      name.equalsIgnoreCase(strings[7]) ||
      name.equalsIgnoreCase(strings[2])) {
      // Values of these headers are left as they are.
      return value;
    }
    else if (!name.equalsIgnoreCase(strings[6]) &&
        !name.equalsIgnoreCase(strings[0]) &&
        !name.equalsIgnoreCase(strings[4]) &&
        !name.equalsIgnoreCase(strings[3])) {
      // The Header name is not in the list, so this Header is
      // just encoded using words.
      return encodeWords(value, charset, name.length() + 2);
    }

    // Header contains entities with attribute-specific
    // information attached.  Break down the Header and encode any
    // parameter names that need encoding, reconstruct it, and
    // return it.
    HeaderTokenizer tokenizer = new HeaderTokenizer(value);
    Enumeration enumeration = tokenizer.getElements();

    StringBuffer encodedValue = new StringBuffer();

    HeaderValue headerValue = null;
    String valueName = null;
    String valueValue = null;

    int count = 0;

    while (enumeration.hasMoreElements()) {
      count++;

      headerValue = (HeaderValue)enumeration.nextElement();

      valueName = headerValue.getName();
      valueValue = headerValue.getValue();

      if (count != 1) {
        encodedValue.append(strings[5]);
      }

      boolean isPair = valueName != null && valueName.trim().length() != 0;

      if (!isPair) {
        // Not a name value pair
        encodedValue.append(valueValue);
      }

      if (isPair || flag) {
        StringBuffer buffer = new StringBuffer();
        valueName = valueName.trim();
        valueValue = valueValue.trim();

        if (valueName.startsWith("") && valueName.endsWith("")) {
          buffer.append("").append(
              encodeWords(valueName.substring(1, valueName.length() -
                    1), charset, 0)).append("");
          if (flag) {
            buffer.append(
                encodeWords(valueName, charset, 0));
          }

        }
        else {
          buffer.append(encodeWords(valueName, charset, 0));
        }

        buffer.append(strings[1]).append(valueValue).append("");
        encodedValue.append(buffer.toString());
      }

      if (flag) {
        break;
      }
    }

    return encodedValue.toString();
  } // encodeValue()

  /**
   * 
   * Encodes a String with the appropriate MIME Word encapsulation.
   * A null String is treated as an empty one.
   *
   * @param str The String to process.
   * @param charset The charset encoding of the String.
   * @param placeHolderSize Placeholder size for the word encoding.
   *
   * @return The String encoded properly with MIME Word encoding.
   */
  private String encodeWords(String str, String charset, int placeHolderSize)
      throws UnsupportedEncodingException {

    if (str == null) {
      str = "";
    }

    return MimeCodec.encode(str, charset, placeHolderSize);
  } // encodeWords()

  /**
   * 
   * Utility method used where MimeHeader needs to parse an array of
   * bytes.
   *
   * @param src The bytes to be parsed.
   */
  protected void parse(byte[] src) throws MimeException {
    parse(new ByteBuffer(src));
  } // parse()

  /**
   * 
   * Utility method used where MimeHeader needs to parse an array of
   * bytes.
   *
   * @param buf The ByteBuffer to be parsed.
   */
  protected void parse(ByteBuffer buf) throws MimeException {
    boolean flag = MimePart.flag;


    buf = new ByteBuffer(unfold(buf.toString()).getBytes());

    try {
      int colonPos = buf.indexOf((byte)':');

      ByteBuffer nameBytes = buf.getBuffer(0, colonPos);
      ByteBuffer valueBytes = buf.getBuffer(colonPos + 1);

      if (valueBytes.startsWith(" ", strings[17])) {
        valueBytes = valueBytes.getBuffer(1);
      }

      name = nameBytes.toString(strings[17]);

      if (name.toLowerCase().startsWith(
          strings[14]) ||
          name.toLowerCase().startsWith(
            strings[13])) {
        ByteBufferTokenizer tok = new ByteBufferTokenizer(valueBytes,
            SEMICOLON_DELIMITER);
        ByteBuffer parameterBytes = null;
        HeaderParameter parameter = null;

        value = tok.nextToken().toString(strings[17]);

        while (tok.hasMoreElements()) {
          parameterBytes = tok.nextToken();

          if (parameterBytes.toString().trim().length() == 0) {
            break;
          }

          parameter = new HeaderParameter();
          parameter.parse(parameterBytes);

          addParameter(parameter);

          if (flag) {
            Event.flag = !Event.flag;
            break;
          }
        }

        if (!flag) {
          return;
        }
      }

      value = valueBytes.toString(strings[17]);
    }
    catch (UnsupportedEncodingException uee) {
      throw new MimeException(
          strings[18]);
    }
    catch (Exception e) {
      throw new MimeException(
          strings[19] + e, e);
    }
  } // parse()

  /**
   * 
   * Get the Header's name.
   * @return the MIME Header name.
   */
  public String getName() {
    return name;
  } // getName()

  /**
   * 
   * Returns the value from quoted string without the quotes.
   *
   * @return the MIME parameter value stripped of the quotes.
   */
  public String getQuotedValue() {
    return MimePart.stripChar(getValue(), '"');
  } // getQuotedValue()

  /**
   * 
   * Gets the MIME value of the header, without parameters .
   *
   * @return the MIME parameter value.
   */
  public String getValue() {
    boolean flag = MimePart.flag;

    if (name.toLowerCase().equals(strings[14]) ||
        name.toLowerCase().equals(strings[13])) {
      // These headers are returned without decoding.
      return value;
    }

    if (value.indexOf(strings[15]) == -1) {
      return value;
    }

    StringBuffer decodedValue = new StringBuffer();

    int start = 0;
    int lastStart = -1;
    int lastEnd = -1;

    try {
      do {
        int wordStart = value.indexOf(strings[15], start);

        if (wordStart == -1) {
          decodedValue.append(value.substring(start));

          if (!flag) {
            break;
          }
        }

        int end = value.indexOf(strings[12], wordStart) + 2;

        if (end == -1) {
          decodedValue.append(value.substring(start));

          if (!flag) {
            break;
          }
        }

        if (wordStart > start) {
          String between = value.substring(start, wordStart);

          if (between.trim().length() != 0) {
            decodedValue.append(between);
          }
        }

        start = end;
        decodedValue.append(MimeCodec.decode(value.substring(wordStart, end)));
      }
      while (!flag);
    }
    catch (Exception e) { // Ignore
    }

    return decodedValue.toString();
  } // getValue()

  /**
   * 
   * Sets the Header's name.
   *
   * @param s the MIME Header name.
   */
  public void setName(String s) {
    name = s;
  } // setName()

  /**
   * 
   * Sets the value associated with the Header. Should be first
   * encoded using MIME Word encoding if it contains non-7-Bit data.
   *
   * @param s the value of the header.
   */
  public void setValue(String s) {
    value = s;
  } // setValue()

  /**
   * 
   * Add a parameter to the header, replacing a parameter with the
   * same name.
   */
  public void addParameter(HeaderParameter parameter) {
    boolean flag = MimePart.flag;

    int index = -1;

    for (int i = 0; i < parameters.size(); ++i) {
      if (((HeaderParameter)parameters.elementAt(i)).name.toLowerCase().equals(
            parameter.name.toLowerCase())) {
        index = i;
      }

      if (flag) {
        break;
      }
    }

    if (index != -1) {
      parameters.set(index, parameter);

      if (!flag) {
        return;
      }
    }

    parameters.add(parameter);
  } // addParameter()

  /**
   * 
   * Add a parameter to the header.
   *
   * @param name of the header parameter.
   * @param value value of the header parameter.
   *
   * @exception MimeException .
   */
  public void addParameter(String name, String value) throws MimeException {
    this.addParameter(new HeaderParameter(name, value));
  }

  /**
   * 
   * Removes the parameter at the specified index.
   *
   * @param index The index of the parameter to be removed.
   */
  public void removeParameter(int index) {
    parameters.removeElementAt(index);
  } // removeParameter()

  /**
   * 
   * Gets the specified parameter.
   *
   * @param name The name of the parameter.
   */
  public HeaderParameter getParameter(String name) {
    boolean flag = MimePart.flag;

    HeaderParameter parameter = null;

    for (int i = 0; i < parameters.size(); ++i) {
      parameter = (HeaderParameter)parameters.elementAt(i);

      if (parameter.name.toLowerCase().equals(name.toLowerCase())) {
        return parameter;
      }

      if (flag) {
        break;
      }
    }

    return null;
  } // getParameter()

  /**
   * 
   * The complete list of parameters (if any) in an Enumeration.
   *
   * @return the complete list of parameters (if any) in an Enumeration.
   */
  public Enumeration getParameters() {
    return parameters.elements();
  } // getParameters()

  /**
   * 
   * Returns the header in string form.
   *
   * @return this header as a string.
   */
  public String toString() {
    boolean flag = MimePart.flag;

    StringBuffer sb = new StringBuffer(name);
    sb.append(strings[20]).append(value);

    for (int i = 0; i < parameters.size(); ++i) {
      sb.append(strings[21]).append(((HeaderParameter)parameters.elementAt(
            i)).toString());

      if (flag) {
        break;
      }
    }

    return fold(sb.toString());
  } // toString()

  /**
   * 
   * Wraps the Header String if it exceeds 75 characters.  Only if
   * folding is enabled and the header has not been folded yet.
   *
   * @param header The String that represents the MIME Header.
   *
   * @return The appropriately wrapped String.
   */
  protected String fold(String header) {
    boolean flag = MimePart.flag;

    if (!folding) {
      return header;
    }

    int index = 75;

    if (header.length() <= index || folded) {
      return header;
    }

    StringBuffer buf = new StringBuffer();
    String remaining = header;

    int count = 0;

    // Keep the first token on the first line
    int pos = remaining.indexOf("");
    pos++;
    String token = remaining.substring(0, pos);
    remaining = remaining.substring(pos);

    buf.append(token);

    while (true) {
      int breakPos = remaining.lastIndexOf(" ", index);

      if (breakPos <= 0) {
        // No space to break at: cut the rest into fixed-width pieces
        try {
          do {
            int tokenWidth;

            // Change width during first line
            if (count == 0) {
              tokenWidth = index - token.length();

              if (flag) {
                tokenWidth = index;
              }
            }
            else {
              tokenWidth = index;
            }

            token = remaining.substring(0, tokenWidth);
            remaining = remaining.substring(tokenWidth);

            if (count == 0) {
              ++count;
              buf.append(token);

              if (flag) {
                buf.append(" ").append(token);
              }
            }
            else {
              buf.append(" ").append(token);
            }

            if (remaining.length() <= index) {
              break;
            }

            buf.append(strings[10]);
          }
          while (!flag);

          buf.append(strings[11]).append(remaining);
          break;
        }
        catch (IndexOutOfBoundsException e) {
          buf.append(remaining).append(strings[10]);

          if (!flag) {
            break;
          }
        }
      }

      token = remaining.substring(0, breakPos);
      remaining = remaining.substring(breakPos);

      if (count == 0) {
        ++count;
        buf.append(token);

        if (flag) {
          buf.append(" ").append(token);
        }
      }
      else {
        buf.append(" ").append(token);
      }

      if (remaining.length() > index) {
        buf.append(strings[10]);

        if (!flag) {
          continue;
        }
      }

      buf.append(strings[11]).append(remaining);
      break;
    }

    folded = true;
    return buf.toString();
  } // fold()

  /**
   * 
   * Takes out all line breaks from a multi-line header.
   *
   * @param str The string to unfold.
   *
   * @return The unfolded string.
   */
  protected String unfold(String str) {
    boolean flag = MimePart.flag;

    StringBuffer unfoldedString = new StringBuffer();

    StringTokenizer tok = new StringTokenizer(str, strings[10]);
    boolean first = true;

    while (tok.hasMoreElements()) {
      String token = ((String)tok.nextElement()).trim();

      if (first) {
        unfoldedString.append(token);

        if (flag) {
          unfoldedString.append(" ").append(token);
        }
      }
      else {
        unfoldedString.append(" ").append(token);
      }

      first = false;

      if (flag) {
        break;
      }
    }

    return unfoldedString.toString();
  } // unfold()

  /**
   * 
   * Gets whether or not the header is folded on output.
   *
   * @return <code>true</code> if the header is folded on output.
   */
  public boolean isFolding() {
    return folding;
  } // isFolding()

  /**
   * 
   * Sets whether or not the header is folded on output.
   *
   * @param folding <code>true</code> if the header is to be folded on
   * output.
   */
  public void setFolding(boolean folding) {
    this.folding = folding;
  } // setFolding()

  /**
   * 
   * Tests if this header has a name that is not blank.
   *
   * @return true if the header has a non-blank name, and false
   * otherwise.
   */
  public boolean hasName() {
    return ((name != null) && (name.trim().length() > 0));
  } // hasName()


  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 14;
    }
    return chars;
  }

  private static String xorDecode(char[] xored) {
    char c;
    for (int i = 0, n = xored.length; i < n; i++) {
      switch (i % 5) {
        case 0:
          c = 68;
          break;
        case 1:
          c = 103;
          break;
        case 2:
          c = 62;
          break;
        case 3:
          c = 111;
          break;
        default:
          c = 14;
          break;
      }
      xored[i] = (char) (xored[i] ^ c);
    }
    return new String(xored).intern();
  }


  private static final String[] strings;
  static {
    strings = new String[] {
      xorDecode(toXorChars("")), // 0
      xorDecode(toXorChars("")), // 1
      xorDecode(toXorChars("")), // 2
      xorDecode(toXorChars("")), // 3
      xorDecode(toXorChars("")), // 4
      xorDecode(toXorChars("")), // 5
      xorDecode(toXorChars("")), // 6
      xorDecode(toXorChars("")), // 7
      xorDecode(toXorChars("")), // 8
      xorDecode(toXorChars("")), // 9
      xorDecode(toXorChars("")), // 10
      xorDecode(toXorChars("")), // 11
      xorDecode(toXorChars("")), // 12
      xorDecode(toXorChars("")), // 13
      xorDecode(toXorChars("")), // 14
      xorDecode(toXorChars("")), // 15
      xorDecode(toXorChars("")), // 16
      xorDecode(toXorChars("")), // 17
      xorDecode(toXorChars("")), // 18
      xorDecode(toXorChars("")), // 19
      xorDecode(toXorChars("")), // 20
      xorDecode(toXorChars("")), // 21
    };
  }
}

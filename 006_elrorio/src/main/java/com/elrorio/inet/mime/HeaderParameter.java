package com.elrorio.inet.mime;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Instances of this class represent attached parameters to the value
 * of MIME Header.  Parameters contain a name/value pair that is
 * separated by the '=' character.  Usually instances of this class
 * are instantiated by the MimeHeader class.
 */
public class HeaderParameter implements MimeEntity, Serializable {

  /**
   * 
   * The name and value of the parameter.
   */
  protected String name;
  protected String value;

  /**
   * 
   * The set of special characters which need the value of the
   * parameter to be quoted.
   */
  private static final char[] specialChars = new char[] {};


  /**
   * 
   * Instantiates an empty HeaderParameter.
   */
  public HeaderParameter() {
    this.name = "";
    this.value = "";
  } // HeaderParameter()

  /**
   * 
   * Instantiates a HeaderParameter object from a String.
   *
   * @param str The String of the parameter data.
   */
  public HeaderParameter(String str) throws MimeException {
    this();
    parse(str.getBytes());
  } // HeaderParameter()

  /**
   * 
   * Instantiates a HeaderParameter object from an array of bytes.
   *
   * @param buf An array of bytes representing the Parameter .
   */
  public HeaderParameter(byte[] buf) throws MimeException {
    this();
    parse(buf);
  } // HeaderParameter()

  /**
   * 
   * Instantiates a HeaderParameter with a given name and value. The
   * value of the header parameter gets encoded as a MimeWords string
   * using the default charset.
   *
   * @param name Name of the parameter.
   * @param value Value of the parameter.
   */
  public HeaderParameter(String name, String value) throws MimeException {
    this(name, value, strings[0]);
  } // HeaderParameter()

  /**
   * 
   * Instantiates a HeaderParameter with a given name, value, and
   * character set encoding to MimeWords encode the value.
   *
   * @param name Name of the parameter.
   * @param value Value of the parameter.
   * @param charset Character set encoding of the value.
   */
  public HeaderParameter(String name, String value, String charset)
      throws MimeException {
    this.name = name;
    this.value = value;

    try {
      this.value = encodeValue(value, charset);

      if (!value.startsWith("") && needsQuoting()) {
        this.value = new StringBuffer().append("").append(this.value).append(
            "").toString();
      }
    }
    catch (UnsupportedEncodingException uee) {
      throw new MimeException(
          strings[1] + charset);
    }
  } // HeaderParameter()

  /**
   * 
   * Encode as a word the value of the parameter.
   *
   * @param value Value of the parameter.
   * @param charset Character set encoding of the value.
   *
   * @return The value of the parameter encoded as a word.
   */
  private String encodeValue(String value, String charset)
      throws UnsupportedEncodingException {

    return MimeCodec.encode(value, charset, 0);
  } // encodeValue()

  /**
   * 
   * Intramural method to parse a byte array into the
   * HeaderParameter.
   *
   * @param buf An array of bytes.
   */
  protected void parse(byte[] buf) throws MimeException {
    parse(new ByteBuffer(buf));
  } // parse()

  /**
   * 
   * Intramural method to parse a byte array into the
   * HeaderParameter.
   *
   * @param buf An array of bytes.
   */
  protected void parse(ByteBuffer buf) throws MimeException {
    try {

      String str = buf.toString(strings[5]).trim();

      int pos = str.indexOf('=');

      String n = null;
      String v = null;

      if (pos == -1) {
        n = str;
      }
      else {
        n = str.substring(0, pos);
        v = str.substring(pos + 1);
      }

      name = n;
      value = v;

      if (name != null) {
        name = name.trim();
      }

      if (value != null) {
        value = value.trim();
      }
    }
    catch (UnsupportedEncodingException uee) {
      throw new MimeException(strings[4],
          uee);
    }
    catch (StringIndexOutOfBoundsException siobe) {
      throw new MimeException(
          strings[3] + buf.toString(), siobe);
    }
  } // parse()

  /**
   * 
   * Gets the name of the parameter.
   *
   * @return the name of the parameter.
   */
  public String getName() {
    return name;
  } // getName()

  /**
   * 
   * Sets the name of the parameter.
   *
   * @param name the name of the parameter.
   */
  public void setName(String name) {
    this.name = name;
  } // setName()

  /**
   * 
   * Returns the value from quoted string without the quotes.
   *
   * @return the MIME parameter value stripped of the quotes.
   */
  public String getQuotedValue() throws MimeException {
    return MimePart.stripChar(getValue(), '"');
  } // getQuotedValue()

  /**
   * 
   * Gets the value of the parameter.
   */
  public String getValue() throws MimeException {
    if (value.indexOf(strings[2]) != -1) {
      try {
        return MimeCodec.decode(value);
      }
      catch (UnsupportedEncodingException uee) {
        throw new MimeException(uee.getMessage(), uee);
      }
    }

    return value;
  } // getValue()

  /**
   * 
   * Sets the value of the parameter.
   *
   * @param value The value of the parameter.
   */
  public void setValue(String value) {
    this.value = value;
  } // setValue()

  /**
   * 
   * Returns the parameter in string form.
   *
   * @return this parameter as a string.
   */
  public String toString() {
    if (value != null) {
      return name + "" + value;
    }
    else {
      return name;
    }
  }

  /**
   * 
   * Checks the value field for any of the special characters that
   * demand the quoting of the value.
   */
  private boolean needsQuoting() {
    boolean flag = MimePart.flag;

    boolean isQuotingNeeded = false;

    char[] soc = value.toCharArray();

    for (int i = 0; i < soc.length; ++i) {
      char c = soc[i];

      for (int j = 0; j < specialChars.length; ++j) {
        if (c == specialChars[j]) {
          isQuotingNeeded = true;

          if (!flag) {
            break;
          }
        }

        if (flag) {
          break;
        }
      }

      if (flag) {
        break;
      }
    }

    return isQuotingNeeded;
  } // needsQuoting()


  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 84;
    }
    return chars;
  }

  private static String xorDecode(char[] xored) {
    char c;
    for (int i = 0, n = xored.length; i < n; i++) {
      switch (i % 5) {
        case 0:
          c = 113;
          break;
        case 1:
          c = 36;
          break;
        case 2:
          c = 34;
          break;
        case 3:
          c = 53;
          break;
        default:
          c = 84;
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
    };
  }
}

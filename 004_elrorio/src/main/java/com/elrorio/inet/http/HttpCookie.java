/*
 * Parses a cookie header value into a name, a value and attributes. parse unfolds continuation
 * lines, lets the MimeHeader superclass parse the header again, and then splits the header value
 * into tokens. parseToken treats the first token as the cookie's name and value and each later
 * token as an attribute; applyAttribute sends these to path, domain, comment or the expiry date,
 * and a lone matching keyword sets secure. parseExpires tries each pattern in dateFormats in
 * order, in a fixed time zone.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.util.ByteBuffer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class HttpCookie extends MimeHeader {

  /**
   * Date patterns that parseExpires tries in order; filled by the static block at the end of the
   * class.
   */
  private static final String[] dateFormats;
  private String cookieName;
  private String cookieValue;
  private String path;
  private boolean secure;
  private String domain;
  private Date expires;
  private String comment;

  private static final String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

  public HttpCookie() throws MimeException {
    super("", "", strings[0]);
    this.setFolding(false);
  }

  public String getCookieName() {
    return this.cookieName;
  }

  public String getCookieValue() {
    return this.cookieValue;
  }

  public String getPath() {
    return this.path;
  }

  public String getComment() {
    return this.comment;
  }

  public Date getExpires() {
    return this.expires;
  }

  public String getDomain() {
    return this.domain;
  }

  public boolean isSecure() {
    return this.secure;
  }

  @Override
  protected void parse(byte[] bytes) throws MimeException {
    this.parse(new ByteBuffer(bytes));
  }

  @Override
  protected void parse(ByteBuffer buffer) throws MimeException {
    boolean bypass = HttpRequest.bypassFlag;
    super.parse(new ByteBuffer(this.unfold(buffer.toString()).getBytes()));
    StringTokenizer tokenizer = new StringTokenizer(this.getValue(), "");

    boolean first;
    // first is true only for the first token, which holds the name and value rather than an
    // attribute.
    for (first = true; tokenizer.hasMoreTokens(); first = false) {
      this.parseToken(tokenizer.nextToken(), first);
      if (bypass) {
        break;
      }
    }

  }

  // The first token holds the cookie's name and value, later ones its attributes.
  private void parseToken(String token, boolean first) {
    boolean bypass = HttpRequest.bypassFlag;
    StringTokenizer tokenizer = new StringTokenizer(token, "");
    int countTokens = tokenizer.countTokens();
    int expected = 2;
    if (!bypass) {
      // With exactly two parts, the first is the name and the second the value, both trimmed.
      if (countTokens == expected) {
        String name = tokenizer.nextToken().trim();
        String value = tokenizer.nextToken().trim();
        if (!first) {
          this.applyAttribute(name, value);
        } else {
          this.cookieName = name;
          this.cookieValue = value;
        }
        return;
      }

      countTokens = tokenizer.countTokens();
      expected = 1;
    }

    // A single part on the first token is a cookie name with an empty value; on a later token it
    // counts only if it equals the secure keyword ignoring case, and any other bare word is
    // ignored.
    if (countTokens == expected) {
      String name = tokenizer.nextToken().trim();
      boolean flag = first;
      single:
      {
        if (!bypass) {
          if (flag) {
            this.cookieName = name;
            this.cookieValue = "";
            break single;
          }

          flag = name.equalsIgnoreCase(strings[1]);
        }

        if (flag) {
          this.secure = true;
        }
      }

      if (!bypass) {
        return;
      }
    }

    // Other part counts end up here; the value is cut from the raw token rather than from the
    // split parts, and on the first token it still sets the name and value.
    String name = tokenizer.nextToken();

    try {
      String value = token.substring(token.indexOf("") + 1);
      if (!bypass && first) {
        this.cookieName = name;
        this.cookieValue = value;
        return;
      }

      this.applyAttribute(name, value);
    } catch (IndexOutOfBoundsException e) {
    }
  }

  private void applyAttribute(String attribute, String value) {
    boolean bypass = HttpRequest.bypassFlag;
    // Compared, ignoring case, with the keyword for each field in turn; an unknown attribute fails
    // every test and changes nothing.
    boolean matches = attribute.equalsIgnoreCase(strings[3]);
    if (!bypass) {
      if (matches) {
        this.path = value;
        return;
      }

      matches = attribute.equalsIgnoreCase(strings[5]);
    }

    if (!bypass) {
      if (matches) {
        this.domain = value;
        return;
      }

      matches = attribute.equalsIgnoreCase(strings[4]);
    }

    if (!bypass) {
      if (matches) {
        this.comment = value;
        return;
      }

      matches = attribute.equalsIgnoreCase(strings[2]);
    }

    if (matches) {
      this.parseExpires(value);
    }

  }

  private void parseExpires(String value) {
    boolean bypass = HttpRequest.bypassFlag;

    // The first pattern that parses wins; if none parses, expires keeps its previous value, which
    // is null for a new cookie.
    for (int index = 0; index < dateFormats.length; ++index) {
      SimpleDateFormat format = new SimpleDateFormat(dateFormats[index]);
      // Parsing uses the time zone named by strings[6], so a date with no zone of its own is read
      // in that zone.
      format.setTimeZone(TimeZone.getTimeZone(strings[6]));

      try {
        this.expires = format.parse(value);
        return;
      } catch (ParseException e) {
        if (bypass) {
          return;
        }
      }
    }

  }

  /**
   * A one-character input gets an extra XOR before decodeString's keyed pass; input of any other
   * length comes back as its char array unchanged.
   */
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x1b;
    }
    return chars;
  }

  // XOR-decodes an obfuscated string constant with a five-character key.
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 9;
          break;
        case 1:
          key = 49;
          break;
        case 2:
          key = 12;
          break;
        case 3:
          key = 60;
          break;
        default:
          key = 27;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static {
    dateFormats = new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))};
  }
}

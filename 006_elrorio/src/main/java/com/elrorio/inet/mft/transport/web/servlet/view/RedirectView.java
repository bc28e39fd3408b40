/*
 * Turns the view's URL into a redirect: render optionally prefixes the request's context path,
 * appends every model entry as URL-encoded query parameters while keeping any fragment at the end,
 * and then redirects. The redirect goes either through the container's sendRedirect or as a 303
 * status plus a header. I/O failures surface as unchecked exceptions.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectView extends AbstractUrlBasedView {

  private static final String HEADER_LOCATION = decryptString(toXorChars(""));
  private static final String ENCODING = decryptString(toXorChars(""));

  /**
   * True routes through response.sendRedirect; false sets 303 See Other and writes the header
   * named by HEADER_LOCATION itself.
   */
  private boolean http10Compatible = true;

  public RedirectView(String url) {
    this(url, true);
  }

  public RedirectView(String url, boolean http10Compatible) {
    super(url);
    this.http10Compatible = http10Compatible;
  }

  public void render(HttpServletRequest req, HttpServletResponse response) {
    StringBuffer target = new StringBuffer();

    // The context path is added only for URLs passing this prefix test, so other URLs are left as
    // given.
    if (getUrl().startsWith("")) {
      UrlPathHelper helper = new UrlPathHelper(req);
      target.append(helper.getContextPath());
    }

    target.append(getUrl());

    try {
      // The query is built before sendRedirect, since redirecting commits the response.
      appenQueryString(getModel(), target);
      sendRedirect(response, target.toString(), http10Compatible);
    } catch (IOException e) {
      // Wrapping keeps render free of a checked throws clause.
      throw new RuntimeException(e);
    }
  }

  /**
   * Splits off the fragment at the marker, adds '?' only when no query separator exists and the
   * model is non-empty, appends each entry as key=value joined by '&', then restores the fragment;
   * for example {a=1, b=null} gives "?a=1&b=".
   */
  private void appenQueryString(Map model, StringBuffer buffer) throws UnsupportedEncodingException {
    String fragment = "";

    int pos = buffer.indexOf("");
    if (pos != -1) {
      fragment = buffer.substring(pos);
      // The fragment is cut off so parameters land before it; it is re-appended at the end.
      buffer.delete(pos, buffer.length());
    }

    if (buffer.indexOf("") == -1 && !model.isEmpty()) {
      buffer.append('?');
    }
    
    for (Iterator iterator = model.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry e = (Map.Entry) iterator.next();
      String key = e.getKey().toString();
      Object val = e.getValue();
      buffer.append(
          URLEncoder.encode(key, ENCODING)
      ).append('=');

      // A null value still emits its key, with an empty value.
      String enctered_val = val != null ?
        URLEncoder.encode(val.toString(), ENCODING) : "";
      buffer.append(enctered_val);
      // The '&' goes only between entries, never after the last.
      if (iterator.hasNext())
        buffer.append('&');
    }

    buffer.append(fragment);
  }

  private void sendRedirect(HttpServletResponse response, String targetUrl,
                                   boolean http10Compatible) throws IOException {
    // Both branches pass the URL through encodeRedirectURL, so session rewriting applies either
    // way.
    if (http10Compatible) {
      response.sendRedirect(response.encodeRedirectURL(targetUrl));
    } else {
      response.setStatus(HttpServletResponse.SC_SEE_OTHER);
      response.setHeader(HEADER_LOCATION, response.encodeRedirectURL(targetUrl));
    }
  }

  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x56;
    }
    return chars;
  }

  /**
   * XORs each char in place with a key that repeats every five positions, then interns the result.
   */
  private static String decryptString(char[] encrypted) {
    int n = encrypted.length;
    for (int i = 0; i < n; i++) {
      encrypted[i] ^= decryptionKey(i);
    }
    return new String(encrypted).intern();
  }

  private static int decryptionKey(int index) {
    switch (index % 5) {
      case 0: return 0x1a;
      case 1: return 0x63;
      case 2: return 0x38;
      case 3: return 0x4e;
      default: return 0x56;
    }
  }

}

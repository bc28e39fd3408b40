/*
 * Builds an HTTP request on top of a MIME part: the inherited header list carries the host, cookie
 * and authorization headers, while this class keeps the URL, method, form parameters, proxy and
 * credentials itself. The URL and proxy setters recompute the host header through resolveUrl and
 * updateHostHeader, so the header follows whichever URL will be sent. buildRequest produces the
 * request line and buildBody the encoded parameter text. toBytes fills in body and length headers
 * for the literals[6] method, adds proxy or direct connection headers, then serializes through
 * MimePart. Parameter text is encoded by urlEncode via escapeTable, and the fixed strings come
 * from the literals table built at class load.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimePart;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpRequest extends MimePart  implements Serializable {
   private final static byte CR = 0x0D;
   private final static byte LF = 0x0A;

   /**
    * Maps cookie name to value; a later addCookie with the same name replaces the value, and
    * Hashtable enumeration follows no insertion order.
    */
   private Hashtable cookies = new Hashtable();
   /**
    * FormField entries in insertion order, duplicates allowed through addParam; this order is the
    * order they appear in the query or body.
    */
   private Vector params     = new Vector();
   /**
    * Starts as the default method literals[5], whose parameters go into the URL query; the
    * constructor and setMethod store it upper-cased.
    */
   private String method     = literals[5];
   private String url;
   private int timeout;
   /**
    * When non-null, resolveUrl may rewrite the URL, buildRequest writes the full URL instead of
    * the path, and toBytes adds proxy authorization and the literals[22] header.
    */
   private String proxy;
   /**
    * Set together with password by setCredentials; addProxyAuthorization sends them only when
    * proxy is set and username is non-null.
    */
   private String username;
   private String password;
   /**
    * Written after literals[2] at the end of the request line that buildRequest returns;
    * setHttpVersion does no checking, so any string ends up there.
    */
   private String httpVersion = literals[12];
   /**
    * True selects the hand-written encoder in urlEncode; false falls back to
    * java.net.URLEncoder.encode, which uses the platform default charset.
    */
   private boolean urlEncoding = true;

   public HttpRequest(String url) throws HttpException {
       this(url, literals[5]);
   }

   /**
    * setUrl swallows parse errors, so the URLParser built here is what turns a malformed URL into
    * an HttpException, and the final updateHostHeader call rethrows host failures that setUrl
    * ignored.
    */
   public HttpRequest(String url, String method) throws HttpException {
      this.method = method.toUpperCase();
      try {
         setUrl(url);
         setHeaderValue(literals[13], literals[14]);
         URLParser u = new URLParser(url);
         updateHostHeader();
      }
      catch(java.net.MalformedURLException urle) {
         throw new HttpException(urle.getMessage(), urle);
      }
      catch(MimeException me) {
         throw new HttpException(me.getMessage(), me);
      }
   }

   /**
    * Synchronized on this like setUrl, setMethod and the credential setters, and the host update
    * runs inside the lock so url and proxy are read together; a parse failure leaves the previous
    * host header in place.
    */
   public void setProxy(String proxy) {
      synchronized(this) {
         this.proxy = proxy;

         // Keep the Host header in line with the proxy setting.
         try { updateHostHeader(); } catch(Exception ex) {}
      }

   }

   public String getProxy() {
      return proxy;
   }

   public void setTimeout(int seconds) {
      timeout = seconds;
   }

   public int getTimeout() {
      return timeout;
   }

   public String getUsername() {
      return username;
   }

   /**
    * Only stores the pair; no header is written here, unlike setBasicAuthorization, because
    * addProxyAuthorization reads these fields when toBytes runs with a proxy set.
    */
   public void setCredentials(String username, String password) {
      synchronized(this) {
         this.username = username;
         this.password = password;
      }
   }

   /**
    * Each call rebuilds the single literals[7] header from every stored cookie and replaces the
    * earlier one through setHeader, so there is at most one such header. Failures are printed, not
    * thrown, and the cookie stays in the table.
    */
   public void addCookie(String name, String value) {
      cookies.put(name, value);

      try{
         MimeHeader mh = new MimeHeader();
         mh.setName(literals[7]);

         // all cookies go into one header
         StringBuffer sb = new StringBuffer();
         for (Enumeration e = cookies.keys() ; e.hasMoreElements() ;) {
            String key = (String)e.nextElement();
            String cookie = (String)cookies.get(key);

            sb.append(key);
            sb.append("");
            sb.append(cookie);

            // The literals[8] separator goes only between entries, never after the last one.
            if(e.hasMoreElements())
               sb.append(literals[8]);
         }
         mh.setValue(sb.toString());
         setHeader(mh);
      }
      catch(Exception ex) { ex.printStackTrace(); }
   }

   /**
    * Each of the four header methods here turns folding off before delegating to MimePart, so
    * every header value is written on one line.
    */
   public void addHeader(MimeHeader mh) {
      mh.setFolding(false);
      super.addHeader(mh);
   }

   /**
    * Unlike setHeaderValue, this adds a further header even when one with the same name already
    * exists.
    */
   public void addHeaderValue(String name, String value) throws MimeException {
      MimeHeader mh = new MimeHeader(name, value);
      mh.setFolding(false);
      super.addHeader(mh);
   }

   public void setHeader(MimeHeader mh) {
      mh.setFolding(false);
      super.setHeader(mh);
   }

   /**
    * Replaces any existing header of that name, so repeated calls, as in updateHostHeader and
    * toBytes, never pile up duplicates.
    */
   public void setHeaderValue(String name, String value) throws MimeException {
      MimeHeader mh = new MimeHeader(name, value);
      mh.setFolding(false);
      super.setHeader(mh);
   }

   public void addParam(FormField ff) {
      params.addElement(ff);
   }

   /**
    * Compares names case-sensitively and replaces every stored entry with a matching name, since
    * the loop does not stop at the first match; only when none matches is ff appended at the end.
    */
   public void setParam(FormField ff) {
      String ffName = ff.getName();
      boolean found = false;

      for(int i = 0; i < params.size(); i++) {
         if(((FormField)params.elementAt(i)).getName().equals(ffName)) {
            params.setElementAt(ff, i);
            found = true;
         }
      }
      // if not found in the list, we
      // should add to the end
      if(!found)
         addParam(ff);
   }

   public void setParameter(String name, String value) {
      setParam(new FormField(name, value));
   }

   public void addParameter(String name, String value) {
      addParam(new FormField(name, value));
   }

   /**
    * Empties the parameter list only; cookies and headers stay as they are.
    */
   public void clearParameters() {
      params.removeAllElements();
   }

   /**
    * Empties the table only; the literals[7] header built by addCookie stays until the next
    * addCookie rebuilds it from the remaining cookies.
    */
   public void clearCookies() {
      cookies.clear();
   }

   public Enumeration getParams() {
      return params.elements();
   }

   /**
    * Writes the literals[10] header as literals[9] plus the Base64 of "user:password", taken as
    * bytes in the platform default charset. A null user or password is appended as the text null
    * by StringBuffer. Any earlier such header is replaced, and the username and password fields
    * are left untouched.
    */
   public void setBasicAuthorization(String user, String password) throws HttpException {
      synchronized(this) {
         try{
            String userPass = new StringBuffer().append(user).append(':').append(password).toString();
            Base64 enc = new Base64();
            setHeader(new MimeHeader(literals[10],
                new StringBuffer().append(literals[9]).append(new String(enc.encode(userPass.getBytes()))).toString()));
         }
         catch(MimeException me) {
            throw new HttpException(me.getMessage(), me);
         }
      }
   }

   public void setReferer(String ref) throws HttpException {
      try{
         setHeader(new MimeHeader(literals[11], ref));
      }
      catch(MimeException me) {
         throw new HttpException(me.getMessage(), me);
      }
   }

   /**
    * Returns null when no literals[11] header is present, otherwise its quoted value.
    */
   public String getReferer() {
      MimeHeader mh = getHeader(literals[11]);
      return mh == null ? null : mh.getQuotedValue();
   }

   /**
    * A null argument is ignored and the current method stays; no host update is needed since the
    * method does not affect it.
    */
   public void setMethod(String method) {
      if(method != null) {
         synchronized(this) {
            this.method = method.toUpperCase();
         }
      }
   }

   public String getMethod() {
      return method;
   }

   /**
    * The trial parse only tests the URL and its errors are ignored, so the string is stored
    * anyway; in that case the host update fails quietly too and the previous host header stays.
    */
   public void setUrl(String url) {
      synchronized(this) {

         try {
            URLParser u = new URLParser(url);
            u.getQuery();
         } catch (Exception ex) {}

         this.url = url;

         // Keep the Host header in line with the new URL.
         try { updateHostHeader(); } catch(Exception ex) {}
      }
   }

   public String getUrl() {
      return url;
   }

   /**
    * Returns url unchanged unless a proxy is set and the parsed protocol equals literals[1],
    * ignoring case; then the first eight characters of the parsed URL string are replaced by
    * literals[0]. URLs with any other protocol pass through as they are.
    */
   private String resolveUrl() {
      String resUrl = url;

      if(getProxy() != null) {
          URLParser urlParser = null;
          try {
              urlParser = new URLParser(url);
          }
          catch(Exception ex) {
              ex.printStackTrace();
          }
          String protocol = urlParser.getProtocol();
          if(protocol.equalsIgnoreCase(literals[1])) {
              resUrl = new StringBuffer().append(literals[0]).append(urlParser.getURLString().substring(8)).toString();
          }
          else {
              resUrl = url;
          }
      }
      else {
          resUrl = url;
      }

      return resUrl;
   }

   /**
    * Sets literals[16] to the host of the resolved URL, joined with the port when the port is not
    * 80; for port 8080 the value carries 8080, while for port 80 it is the host alone.
    */
   private void updateHostHeader() throws MalformedURLException, MimeException {
      URLParser urlParser = new URLParser(resolveUrl());

      if(urlParser.getPort() != 80) {
         setHeaderValue(literals[16],
            new StringBuffer().append(urlParser.getHost()).append("").append(urlParser.getPort()).toString());
      }
      else {
         setHeaderValue(literals[16], urlParser.getHost());
      }
   }

   /**
    * Returns the request line text. For literals[5] every parameter is appended to the resolved
    * URL as a query, and each name and value goes through urlEncode unless FormField.isEncoded
    * says it already is; a null value leaves out the value part. For literals[6] the stored URL is
    * used, since its parameters go into the body. Any other method gets only the version part.
    */
   protected String buildRequest() throws MalformedURLException {
      StringBuffer result = new StringBuffer();

      if(getMethod().equals(literals[5])) {
          String resUrl = resolveUrl();
          StringBuffer sb = new StringBuffer(resUrl);
          // parameters are appended to the URL as its query
          Enumeration e = params.elements();
          if(e.hasMoreElements()) {
              if(url.indexOf("") == -1) {
                 sb.append("");
              }
              else {
                 sb.append("");
              }
          }

          while (e.hasMoreElements()) {
              FormField param = (FormField)e.nextElement();
              sb.append(param.isEncoded() ? param.getName() : urlEncode(param.getName()));
              sb.append("");
              if(param.getValue() != null) {
                  sb.append(param.isEncoded() ? param.getValue() : urlEncode(param.getValue()));
              }

              if(e.hasMoreElements()) {
                  sb.append("");
              }
          }

          // Reparsing the built string splits it into path and query for the direct case below.
          URLParser u = new URLParser(sb.toString());

          result.append(literals[4]);

          // A proxy is sent the whole URL string, while a direct request carries only path and
          // query.
          if(getProxy() != null) {
              result.append(u.getURLString());
          }
          else {
              String path = u.getPath();

              if(path.startsWith("") != true)
                  result.append("");

              result.append(u.getPath());
              String query = u.getQuery();
              if(query != null) {
                  result.append("");
                  result.append(query);
              }
          }
      }
      else if(getMethod().equals(literals[6])) {
          // Uses getUrl rather than resolveUrl, so the proxy rewrite done in resolveUrl does not
          // reach this method's request line.
          StringBuffer sb = new StringBuffer(getUrl());
          URLParser u = new URLParser(sb.toString());

          result.append(literals[3]);

          if(getProxy() != null) {
              result.append(u.getURLString());
          }
          else {
              String path = u.getPath();

              if(path.startsWith("") != true)
                  result.append("");

              result.append(u.getPath());
              String query = u.getQuery();
              if(query != null) {
                  result.append("");
                  result.append(query);
              }
          }
      }

      result.append(new StringBuffer().append(literals[2]).append(httpVersion).toString());
      return result.toString();
   }

   /**
    * Encodes every parameter name and value with urlEncode, ignoring FormField.isEncoded, unlike
    * buildRequest; a null value writes the name only. Runs under the same lock as setMethod, so
    * method and params are read together.
    */
   protected String buildBody() throws HttpException {
      StringBuffer result = new StringBuffer();

      synchronized(this) {
         try{
            Enumeration e = params.elements();
            if(e.hasMoreElements()) {
               if(method.equals(literals[5]))
                  result.append("");

               while (e.hasMoreElements()) {
                  FormField param = (FormField)e.nextElement();
                  result.append(urlEncode(param.getName()));
                  String value = param.getValue();
                  if (value != null) {
                      result.append("");
                      result.append(urlEncode(value));
                  }

                  if(e.hasMoreElements()) {
                      result.append("");
                  }
               }
            }
         }
         catch(Exception ex) {
            // Encoding failures, including ones from URLEncoder, come back wrapped in
            // HttpException.
            throw new HttpException(ex.getMessage(), ex);
         }
      }
      return result.toString();
   }

   /**
    * Writes literals[15] as literals[9] plus the Base64 of username and password from
    * setCredentials, replacing any earlier one; nothing is written while username is null.
    */
   private void addProxyAuthorization() throws MimeException {
      if(username != null) {
         String userPass = new StringBuffer().append(this.username).append("").append(password).toString();
         Base64 enc = new Base64();
         setHeaderValue(literals[15],
            new StringBuffer().append(literals[9]).append(new String(enc.encode(userPass.getBytes())))
               .toString());
      }
   }

   public byte[] toBytes() throws MimeException {

      // Only the literals[6] method gets a body: the parameter text is set as the part's text and
      // its serialized length recorded before the final headers are added.
      if(method.equals(literals[6])) {
         int requestBodyLength = 0;
         try {
             String body = buildBody();

             // An empty body leaves the part's existing text untouched.
             if(body != null && body.length() > 0)
                 setText(body);

             // This serialization only measures the length; the bytes themselves are dropped and
             // the part is serialized again at the end.
             ByteBuffer bb =  new ByteBuffer(super.toBytes());

             byte[] tmpRn = {};

             int crlfPos = bb.indexOf(tmpRn);
             bb = bb.getBuffer(crlfPos + tmpRn.length);

             // The existence checks keep a caller-set literals[17] or literals[18] header, and on
             // a second toBytes call the length from the first call also stays.
             if(getHeader(literals[17]) == null)
                setHeader(new MimeHeader(literals[17], literals[19]));
             if(getHeader(literals[18]) == null)
                setHeader(new MimeHeader(literals[18], Integer.toString(bb.toByteArray().length)));
         }
         catch(HttpException e) {
             // HttpException from buildBody is rewrapped, since this method may only throw
             // MimeException.
             throw new MimeException(e.getMessage(), e);
         }
      }

      // With a proxy, proxy authorization and literals[22] are set, otherwise literals[20]; both
      // replace earlier values, so repeated calls add no duplicates.
      if(proxy != null) {
         addProxyAuthorization();
         setHeaderValue(literals[22], literals[21]);
      }
      else
         setHeaderValue(literals[20], literals[21]);

      // This final serialization includes every header set above.
      return super.toBytes();
   }

   public String getHttpVersion() {
      return httpVersion;
   }

   public void setHttpVersion(String version) {
      httpVersion = version;
   }

    /**
     * Letters, digits and the marks - _ . ! ~ * ' ( ) pass through and a space becomes a plus
     * sign; any other character is split into its UTF-8 bytes, and the escapeTable entry for each
     * byte is appended.
     */
    private String urlEncode(String s) {
        if (! urlEncoding) return URLEncoder.encode(s);

        StringBuffer buffer = new StringBuffer();

        for (int i = 0, size = s.length(); i < size; i++) {
            char ch = s.charAt(i);

            if ('A' <= ch && ch <= 'Z') {
                buffer.append((char) ch);
            } else if ('a' <= ch && ch <= 'z') {
                buffer.append((char) ch);
            } else if ('0' <= ch && ch <= '9') {
                buffer.append((char) ch);
            } else if (ch == ' ') {
                buffer.append('+');
            } else if (ch == '-' || ch == '_'
                || ch == '.' || ch == '!'
                || ch == '~' || ch == '*'
                || ch == '\'' || ch == '('
                || ch == ')') {
                buffer.append((char) ch);
            } else if (ch <= 0x007f) {
                buffer.append(escapeTable[(int) ch]);
            } else if (ch <= 0x07FF) {
                buffer.append(escapeTable[0xc0 | (int) (ch >> 6)]);
                buffer.append(escapeTable[0x80 | (int) (ch & 0x3F)]);
            } else {
                buffer.append(escapeTable[0xe0 | (int) (ch >> 12)]);
                buffer.append(escapeTable[0x80 | (int) ((ch >> 6) & 0x3F)]);
                buffer.append(escapeTable[0x80 | (int) (ch & 0x3F)]);
            }
        }
        return buffer.toString();
    }

    // one escaped form for each byte value
    static final String[] escapeTable;

    static {
        // Built at class load, in textual order before literals; every entry goes through
        // decodeChars and then decryptString, and urlEncode indexes it by byte value.
        escapeTable = new String[]{
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars(""))};
    }

    public boolean getUrlEncoding() {
        return urlEncoding;
    }

    /**
     * Affects only later urlEncode calls; buildRequest still skips encoding for parameters marked
     * isEncoded.
     */
    public void setUrlEncoding(boolean b) {
        urlEncoding = b;
    }

    /**
     * Changes the array in place: a one-character input has that character XORed with 0x43, and
     * any longer input comes back unchanged, ready for decryptString.
     */
    private static char[] decodeChars(String s) {
        char[] ca = s.toCharArray();

        if (ca.length == 1)
            ca[0] = (char) (ca[0] ^ 0x43);

        return ca;
    }
    /**
     * XORs each character with the character at index k mod 5 of a fixed five-character key,
     * changing ca in place, and returns the interned String, so equal results share one instance.
     * A one-character input was already XORed with 0x43 by decodeChars, so its character is XORed
     * twice.
     */
    private static String decryptString(char ca[]) {

        int j = ca.length;
        for (int k = 0; k < j; k++)
            ca[k] = (char) (ca[k] ^ "\002\b\171\066C"
                    .charAt(k % 5));

        return new String(ca).intern();
    }

    /**
     * Fixed strings read by index throughout the class; static initialization finishes before any
     * constructor runs, which matters because the instance field initializers read literals[5] and
     * literals[12].
     */
    private static final String[] literals = {
            decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
            decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
            decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
            decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
            decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
            decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
            decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
            decryptString(decodeChars("")), decryptString(decodeChars(""))};

}

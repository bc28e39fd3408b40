package com.elrorio.inet.http;

import com.elrorio.inet.http.protocol.marshaling.BasicAuthorizationFormat;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * This class represents an HTTP request.
 */
public class HttpRequest extends MimeMessage implements Serializable {

    // flow flags read by the HTTP classes; normal runs: control 0, primary set, secondary clear
    public static int controlFlag;
    private static boolean primary = true;
    private static boolean secondary;

    public static boolean primaryFlag() {
        return primary;
    }

    public static boolean secondaryFlag() {
        return secondary;
    }


    private static final byte carriageReturn = 0x0D, lineFeed = 0x0a;

    // Percent encodings indexed by byte value.
    private static final String[] percentEncodings;

    private static boolean active;

    private static final String[] strings;

    static {
        String[] data = new String[284];
        int index = 0;
        String source = "";
        int size = source.length();
        char fold = '\u0003';
        setActive(true);
        int xfold = -1;
        int keyMod = 102;
        boolean secondPart = false;
        while (true) {
            xfold++;
            final char[] charArray = source.substring(xfold, Math.min(xfold + fold, source.length())).toCharArray();
            for (int j = 0; j < charArray.length; j++) {
                int key = keyMod;
                final char c = charArray[j];
                switch (j % 7) {
                    case 0:
                        key ^= 0x6F;
                        break;
                    case 1:
                        key ^= 0x12;
                        break;
                    case 2:
                        key ^= 0x7D;
                        break;
                    case 3:
                        key ^= 0x33;
                        break;
                    case 4:
                        key ^= 0x52;
                        break;
                    case 5:
                        key ^= 0x5A;
                        break;
                    default:
                        key ^= 0x63;
                }
                charArray[j] = (char) (c ^ key);
            }
            data[index++] = new String(charArray).intern();
            if ((xfold += fold) < size) {
                fold = source.charAt(xfold);
                continue;
            }
            if (secondPart) {
                break;
            }
            // The second part of the table uses another start length and key.
            secondPart = true;
            source = "";
            size = source.length();
            fold = '\u0005';
            xfold = -1;
            keyMod = 117;
        }
        strings = data;
        percentEncodings = new String[]{
                strings[84], strings[238], strings[47], strings[168], strings[251],
                strings[19], strings[258], strings[127], strings[118], strings[130],
                strings[86], strings[255], strings[245], strings[182], strings[164],
                strings[88], strings[244], strings[54], strings[78], strings[55],
                strings[6], strings[177], strings[123], strings[256], strings[146],
                strings[240], strings[134], strings[26], strings[185], strings[223],
                strings[114], strings[45], strings[265], strings[180], strings[275],
                strings[229], strings[124], strings[158], strings[9], strings[87],
                strings[246], strings[169], strings[215], strings[154], strings[278],
                strings[139], strings[242], strings[36], strings[65], strings[239],
                strings[143], strings[150], strings[171], strings[107], strings[117],
                strings[85], strings[204], strings[205], strings[10], strings[221],
                strings[231], strings[192], strings[157], strings[0], strings[20],
                strings[264], strings[151], strings[24], strings[140], strings[183],
                strings[66], strings[4], strings[189], strings[89], strings[213],
                strings[218], strings[225], strings[46], strings[40], strings[281],
                strings[184], strings[1], strings[62], strings[57], strings[121],
                strings[161], strings[49], strings[34], strings[67], strings[105],
                strings[160], strings[29], strings[166], strings[27], strings[69],
                strings[197], strings[222], strings[250], strings[259], strings[97],
                strings[145], strings[172], strings[21], strings[111], strings[129],
                strings[25], strings[15], strings[226], strings[37], strings[135],
                strings[224], strings[208], strings[74], strings[167], strings[191],
                strings[38], strings[210], strings[115], strings[80], strings[234],
                strings[201], strings[193], strings[276], strings[219], strings[144],
                strings[230], strings[190], strings[269], strings[159], strings[119],
                strings[30], strings[58], strings[233], strings[253], strings[32],
                strings[59], strings[149], strings[277], strings[82], strings[152],
                strings[79], strings[175], strings[90], strings[108], strings[125],
                strings[273], strings[162], strings[43], strings[50], strings[51],
                strings[249], strings[12], strings[243], strings[7], strings[106],
                strings[126], strings[5], strings[155], strings[260], strings[141],
                strings[75], strings[31], strings[42], strings[252], strings[211],
                strings[187], strings[232], strings[247], strings[63], strings[94],
                strings[237], strings[131], strings[100], strings[254], strings[52],
                strings[188], strings[137], strings[23], strings[53], strings[163],
                strings[266], strings[203], strings[262], strings[147], strings[194],
                strings[138], strings[76], strings[227], strings[113], strings[22],
                strings[13], strings[8], strings[271], strings[216], strings[148],
                strings[48], strings[195], strings[44], strings[212], strings[142],
                strings[14], strings[95], strings[102], strings[209], strings[103],
                strings[202], strings[98], strings[91], strings[28], strings[241],
                strings[2], strings[228], strings[196], strings[268], strings[101],
                strings[173], strings[35], strings[279], strings[261], strings[165],
                strings[70], strings[170], strings[110], strings[41], strings[263],
                strings[272], strings[199], strings[60], strings[257], strings[33],
                strings[200], strings[112], strings[220], strings[181], strings[3],
                strings[61], strings[178], strings[133], strings[217], strings[96],
                strings[122], strings[283], strings[174], strings[116], strings[128],
                strings[64], strings[248], strings[18], strings[68], strings[72],
                strings[280], strings[16], strings[136], strings[207], strings[93],
                strings[267]};
    }

    private Hashtable cookies = new Hashtable();

    private Vector parameters = new Vector();

    private String method = strings[214];

    private String url;

    private int proxyPort;

    private String proxyHost;

    private String proxyUsername;

    private String proxyPassword;

    private String httpVersion = strings[109];

    // Should UTF-8 conversion of the URI/request be performed?
    private boolean utf8 = true;

    /**
     * Create an HTTP request object to make a request of the HTTP server
     * running at the given URL.
     *
     * @param pageName the URL of the page we want to fetch.
     * @throws HttpException Common-catch-all for reporting of HTTP problems at
     *                       all stages of an HTTP transaction.
     */
    public HttpRequest(String pageName) throws HttpException {
        this(pageName, strings[153]);
    }

    /**
     * Create an HTTP request object to make a request of the HTTP server
     * running at the given URL.
     *
     * @param pageName the URL of the page we want to fetch.
     * @param request  the request method.
     * @throws HttpException Common-catch-all for reporting of HTTP problems at
     *                       all stages of an HTTP transaction.
     */
    public HttpRequest(String pageName, String request) throws HttpException {
        method = request.toUpperCase(Locale.ENGLISH);

        try {

            setURL(pageName);
            addReplaceHeader(strings[179], strings[104]);
            URLParser urlp = new URLParser(pageName);
            updateHostHeader();

        } catch (MalformedURLException mue) {
            throw new HttpException(mue.getMessage(), mue);

        } catch (MimeException me) {
            throw new HttpException(me.getMessage(), me);
        }
    }

    /**
     * This sets the proxy IP address a host name (if used).
     *
     * @param h The host name or IP address.
     */
    public void setProxyHost(String h) {
        synchronized (this) {

            proxyHost = h;
            try {
                updateHostHeader();
            } catch (Exception e) {
                // Do nothing.
            }
        }
    }

    /**
     * This gets the proxy IP address or host name.
     *
     * @return the ip or host.
     */
    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * This sets the proxy IP port (used in the proxy mechanism).
     *
     * @param p The port for the used proxy host.
     */
    public void setProxyPort(int p) {
        proxyPort = p;
    }

    /**
     * This gets the proxy IP port.
     *
     * @return the port value for the used proxy host.
     */

    public int getProxyPort() {
        return proxyPort;
    }

    /**
     * This gets a username for the Proxy server.
     */
    public String getProxyUsername() {
        return proxyUsername;
    }

    /**
     * This provides the login username/password used for authenticating with
     * the Proxy server.
     *
     * @param username The string for the username.
     * @param password The string for the password.
     */
    public void setProxyLogin(String username, String password) {
        synchronized (this) {
            proxyUsername = username;
            proxyPassword = password;
        }
    }

    /**
     * This provides the cookie name/value pair used in the HTTP request.
     * <p/>
     *
     * @param name  Name of the cookie.
     * @param value Value of the cookie.
     */

    public void addCookie(String name, String value) {
        boolean inactive = isInactive();
        // Store an individual cookie.
        cookies.put(name, value);

        try {
            // Assemble them all into one header.
            MimeHeader ch = new MimeHeader();
            ch.setName(strings[77]);
            Enumeration e = cookies.keys();
            StringBuffer cot = new StringBuffer();
            while (e.hasMoreElements()) {
                String nm = (String) e.nextElement();
                String ce = (String) cookies.get(nm);
                cot.append(nm);
                cot.append("");
                cot.append(ce);
                if (inactive) {
                    break;
                }
                if (e.hasMoreElements()) {
                    cot.append(strings[236]);
                }
            }
            ch.setValue(cot.toString());
            addReplaceHeader(ch);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void addHeader(MimeHeader hdr) {
        hdr.setFolding(false);
        super.addHeader(hdr);
    }

    @Override
    public void addHeader(String name, String value) throws MimeException {
        MimeHeader hdr = new MimeHeader(name, value);
        hdr.setFolding(false);
        super.addHeader(hdr);
    }

    @Override
    public void addReplaceHeader(MimeHeader hdr) {
        hdr.setFolding(false);
        super.addReplaceHeader(hdr);
    }

    @Override
    public void addReplaceHeader(String name, String value) throws
            MimeException {
        MimeHeader hdr = new MimeHeader(name, value);
        hdr.setFolding(false);
        super.addReplaceHeader(hdr);
    }

    /**
     * This adds an HttpParameter to the request.
     *
     * @param p The parameter we wish to add.
     */
    public void addParameter(HttpParameter p) {
        parameters.add(p);
    }

    /**
     * This adds (replaces) an HttpParameter to the request. HttpParameter Names
     * are compared to determine if there is an existing one in the Parameter
     * list.
     *
     * @param p The parameter we wish to add. If there are parameters in the list
     *          with the name as given in the argument, they will be replaced.
     */
    public void addReplaceParameter(HttpParameter p) {
        // Assume that we'll not find it.
        boolean found = false;

        // Get the name of the argument
        String argName = p.getName();

        // Step through the parameter list replacing all of the parameters with that name
        boolean locked = isActive();

        for (int idx = 0; locked && idx < parameters.size(); idx++) {
            HttpParameter pThisOne = (HttpParameter) parameters.get(idx);
            if (pThisOne.getName().equals(argName)) {
                // Yes, set our flag
                found = true;

                // And assign this one to the list.
                parameters.set(idx, p);
            }
        }
        if (!found) {
            addParameter(p);
        }
    }

    /**
     * This adds (replaces) an HttpParameter to the request.
     *
     * @param name  The name of the parameter.
     * @param value The value of the parameter.
     */
    public void addReplaceParameter(String name, String value) {
        HttpParameter p = new HttpParameter(name, value);
        addReplaceParameter(p);
    }

    /**
     * This adds an HttpParameter to the request.
     *
     * @param name  The name of the parameter.
     * @param value The value of the parameter.
     */
    public void addParameter(String name, String value) {
        HttpParameter p = new HttpParameter(name, value);
        addParameter(p);
    }

    /**
     * Clears all of the parameters from the list.
     */
    public void clearParameters() {
        parameters.clear();
    }

    /**
     * This removes all of the cookies that have been set.
     */
    public void clearCookies() {
        cookies.clear();
    }

    /**
     * This gets a list of parameters/values used in the Request.
     *
     * @return an <code>Enumeration</code> of the parameters.
     */
    public Enumeration getParameters() {
        return parameters.elements();
    }

    /**
     * This provides the login username/password used for authenticating with
     * the web server.
     *
     * @param username The string for the username.
     * @param password The string for the password.
     * @throws HttpException if the header could not be set.
     */
    public void setBasicAuthentication(String username, String password) throws
            HttpException {

        synchronized (this) {
            try {
                addReplaceHeader(new MimeHeader(strings[270],
                        BasicAuthorizationFormat.format(username, password)));
            } catch (MimeException me) {
                throw new HttpException(me.getMessage(), me);
            }
        }
    }

    /**
     * This sets the User-Agent reported for this request to the web server.
     *
     * @param u A string describing the UA.
     * @throws HttpException if there is a problem setting the UA.
     */
    public void setUserAgent(String u) throws HttpException {

        try {
            addReplaceHeader(new MimeHeader(strings[120], u));
        } catch (MimeException me) {
            throw new HttpException(me.getMessage(), me);
        }
    }

    /**
     * This function will determine what the User-Agent is reported as sent by
     * this client.
     *
     * @return The user agent string (or null if an agent hasn't been set).
     */
    public String getUserAgent() {
        boolean inactive = isInactive();
        MimeHeader h = getHeader(strings[71]);
        return h == null && !inactive ? null : h.getValue();
    }

    /**
     * This sets a request line (i.e. GET, POST, ...)
     *
     * @param request a valid request method.
     */
    public void setMethod(String request) {


        if (request != null) {
            synchronized (this) {
                method = request.toUpperCase(Locale.ENGLISH);
            }
        }

    }

    /**
     * This gets the Method used in the Request.
     *
     * @return the request method.
     */
    public String getMethod() {
        return method;
    }

    /**
     * This sets a URL to be used in the Request.
     *
     * @param url string.
     */
    public void setURL(String url) {
        synchronized (this) {

            try {
                URLParser urlp = new URLParser(url);
                String q = urlp.getQuery();
            } catch (Exception e) {
                // do nothing
            }

            this.url = url;
            try {
                updateHostHeader();
            } catch (Exception e) {
                // do nothing
            }

        }
    }

    /**
     * This gets the URL used in the Request.
     *
     * @return The URL as a string.
     */
    public String getURL() {
        return url;
    }

    /**
     * Get the url to request. When a proxy is used, URLs of one protocol are
     * rewritten to another.
     *
     * @return the url to request.
     */
    private String getTargetUrl() {
        String proxyHost = getProxyHost();
        if (isInactive()) {
            return proxyHost;
        }
        if (proxyHost == null) {
            return url;
        }

        try {
            URLParser urlp = new URLParser(url);
            if (urlp.getProtocol().equalsIgnoreCase(strings[73])) {
                return strings[83] + urlp.getURLString().substring(8);
            }
            return url;
        } catch (Exception mue) {
            mue.printStackTrace();
            return url;
        }
    }

    /**
     * updateHostHeader
     *
     * @throws java.net.MalformedURLException
     */
    private void updateHostHeader()
            throws java.net.MalformedURLException,
            com.elrorio.inet.mime.MimeException {
        // Add the Host header field.
        URLParser urlp = new URLParser(getTargetUrl());
        if (isActive() && urlp.getPort() != 80) {
            addReplaceHeader(strings[198], urlp.getHost() + ""
                    + urlp.getPort());
        } else {
            addReplaceHeader(strings[206], urlp.getHost());
        }
    }

    /**
     * This formats and returns a URL request line
     *
     * @param proxy whether the parameters are added to the URL.
     * @return the request line.
     * @throws java.net.MalformedURLException
     */
    protected String getRequestLine(boolean proxy)
            throws java.net.MalformedURLException {
        String url = getTargetUrl();
        boolean inactive = isInactive();

        // Create the URL.
        StringBuilder urlBuf = new StringBuilder(url);

        // Add the parameters.
        if (proxy) {
            Enumeration e = parameters.elements();
            if (!inactive && e.hasMoreElements()) {
                if (this.url.contains("")) {
                    urlBuf.append("");
                } else {
                    urlBuf.append("");
                }
            }
            while (e.hasMoreElements()) {
                HttpParameter p = (HttpParameter) e.nextElement();
                urlBuf.append(inactive || p.isEncoded() ? p.getName() : urlEncode(p
                        .getName()));
                urlBuf.append("");
                String val = p.getValue();
                if (val != null) {
                    urlBuf.append(inactive || p.isEncoded() ? p.getValue() : urlEncode(p
                            .getValue()));
                }
                if (e.hasMoreElements()) {
                    urlBuf.append("");
                }
                if (inactive) {
                    break;
                }
            }
        }
        URLParser urlp = new URLParser(urlBuf.toString());

        // Build the request line. If we're using a proxy, then the whole URL
        // needs to be in the URL field; if not, we'll just use the path.
        StringBuilder reqLine = new StringBuilder().append(getMethod())
                .append(" ");
        String proxyHost = getProxyHost();
        if (inactive) {
            return proxyHost;
        }
        if (proxyHost != null) {
            reqLine.append(urlp.getURLString());
        } else {
            String path = urlp.getPath();
            if (!path.startsWith("")) {
                reqLine.append("");
            }
            reqLine.append(urlp.getPath());
            String query = urlp.getQuery();
            if (query != null) {
                reqLine.append("").append(query);
            }
        }
        reqLine.append(strings[156]).append(httpVersion);

        return reqLine.toString();
    }

    /**
     * This formats and returns the parameter data.
     *
     * @return the parameter data.
     * @throws HttpException Common-catch-all for reporting of HTTP problems at
     *                       all stages of an HTTP transaction.
     */
    protected String getRequestData() throws HttpException {
        StringBuffer p = new StringBuffer();

        boolean locked = isActive();
        synchronized (this) {
            try {
                Enumeration e = parameters.elements();
                if (locked && e.hasMoreElements() && method.equals(strings[153])) {
                    p.append("");
                }
                // Step through the list of parameters.
                while (e.hasMoreElements()) {
                    HttpParameter param = (HttpParameter) e.nextElement();

                    p.append(urlEncode(param.getName()));
                    String val = param.getValue();
                    if (!locked) {
                        p.append(urlEncode(val));
                    } else if (val != null) {
                        p.append("");
                        p.append(urlEncode(val));
                    }
                    if (e.hasMoreElements()) {
                        p.append("");
                    }
                    if (!locked) {
                        break;
                    }
                }

            } catch (Exception ex) {
                throw new HttpException(ex.getMessage(), ex);

            }
        }

        return p.toString();
    }

    /**
     * Add authorization header value
     *
     * @throws MimeException
     */
    private void addAuthorizationHeader() throws MimeException {
        boolean locked = isActive();
        if (!locked || proxyUsername != null) {
            addReplaceHeader(strings[56], BasicAuthorizationFormat
                    .format(proxyUsername, proxyPassword));
        }
    }

    /**
     * This handles marshalling the HTTP request into a stream of bytes so
     * that we don't have to deal with the details in the HttpConnection
     * class.
     *
     * @return an array of bytes which, when written to the server, represent
     * the HTTP request.
     * @throws com.elrorio.inet.mime.MimeException
     *
     */
    @Override
    public byte[] getMessage() throws MimeException {
        boolean locked = isActive();

        boolean post = !locked || strings[99].equals(method)
                || strings[92].equals(method);

        // For these methods, write out the parameter data as the body.
        if (post) {
            try {
                String params = getRequestData();
                if (!locked || params != null) {
                    if (params.length() > 0) {
                        setBody(params);
                    }
                }

                ByteBuffer bb = new ByteBuffer(super.getMessage());

                byte[] boundary = {};

                long len = bb.getBuffer(bb.indexOf(boundary) + boundary.length)
                        .toByteArray().length;

                if (locked) {
                    // Add the length of the first body part that is backed by a file.
                    for (int i = 0; i < parts.size(); i++) {
                        MimeMessage bodyPart = (MimeMessage) parts.get(i);
                        if (bodyPart.getBodyAsFile() != null) {
                            len = len + bodyPart.getBodyAsFile().length()
                                    - strings[11].getBytes(StandardCharsets.US_ASCII).length;
                            break;
                        }
                    }

                    if (getHeader(strings[17]) == null) {
                        addReplaceHeader(new MimeHeader(strings[274], strings[81]));
                    }

                    // Set the length header unless one is already present.
                    if (getHeader(strings[132]) == null) {
                        addReplaceHeader(new MimeHeader(strings[235], Long.toString(len)));
                    }
                } else if (parts.size() > 0 || getHeader(strings[17]) == null) {
                    addReplaceHeader(new MimeHeader(strings[235], Long.toString(len)));
                }
            } catch (HttpException he) {
                throw new MimeException(he.getMessage(), he);
            }
        }

        // If we have a proxy, send its headers now
        if (locked && proxyHost != null) {
            addAuthorizationHeader();
            addReplaceHeader(strings[176], strings[39]);
        } else {
            addReplaceHeader(strings[186], strings[282]);
        }
        return super.getMessage();
    }

    /**
     * Return the HTTP version the request is using.
     *
     * @return The HTTP protocol specified.
     */
    public String getHttpVersion() {
        return httpVersion;
    }

    /**
     * This lets you set the HTTP version to use.
     *
     * @param s the version
     */
    public void setHttpVersion(String s) {
        httpVersion = s;
    }

    /**
     * Do the URL encoding
     *
     * @param s the text to encode.
     * @return the encoded text.
     */
    private String urlEncode(String s) {
        final boolean active = isActive();

        String url = s;

        if (!utf8) {
            // Not use UTF-8.
            try {
                return URLEncoder.encode(url, Charset.defaultCharset().name());
            } catch (UnsupportedEncodingException e) {
                // This should not happen.
                throw new RuntimeException(e);
            }
        }

        StringBuilder accum = new StringBuilder();

        for (int vi = 0, len = url.length(); vi < len; vi++) {
            if (!active) {
                return url;
            }
            char c = url.charAt(vi);

            if ('A' <= c && c <= 'Z') {
                accum.append((char) c);
            } else if ('a' <= c && c <= 'z') {
                accum.append((char) c);
            } else if ('0' <= c && c <= '9') {
                accum.append((char) c);
            } else if (' ' == c) {
                accum.append('+');
            } else if ('-' == c) {
                accum.append((char) c);
            } else if ('_' == c) {
                accum.append((char) c);
            } else if ('.' == c) {
                accum.append((char) c);
            } else if ('!' == c) {
                accum.append((char) c);
            } else if ('~' == c) {
                accum.append((char) c);
            } else if ('*' == c) {
                accum.append((char) c);
            } else if ('\'' == c) {
                accum.append((char) c);
            } else if ('(' == c) {
                accum.append((char) c);
            } else if (')' == c) {
                accum.append((char) c);
            } else if (c <= 0x007F) {
                accum.append(percentEncodings[c]);
            } else if (c <= 0x07FF) {
                accum.append(percentEncodings[0xC0 | (c >> 6)]);
                accum.append(percentEncodings[0x80 | (c & 0x3F)]);
            } else {
                accum.append(percentEncodings[0xE0 | (c >> 12)]);
                accum.append(percentEncodings[0x80 | ((c >> 6) & 0x3F)]);
                accum.append(percentEncodings[0x80 | (c & 0x3F)]);
            }
        }
        return accum.toString();
    }

    /**
     * Getter for the utf8 flag. If utf8 is true, then UTF-8 conversion will be
     * performed for the request.
     *
     * @return The utf8 flag.
     */
    public boolean isUTF8() {
        return utf8;
    }

    /**
     * Setter for the utf8 flag. If utf8 is true, then UTF-8 conversion will be
     * performed for the request.
     *
     * @param utf8 The new value of the utf8 flag.
     */
    public void setUTF8(boolean utf8) {
        this.utf8 = utf8;
    }

    // Global switch consulted while the request is built.
    public static void setActive(boolean active) {
        HttpRequest.active = active;
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isInactive() {
        return !isActive();
    }
}

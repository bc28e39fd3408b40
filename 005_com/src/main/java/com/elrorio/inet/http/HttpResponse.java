package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Describes the response of an HTTP transaction. Contains information about
 * response status code, date, expires, etc. For complete list of available
 * methods, please see the public methods below
 *
 */
public class HttpResponse extends MimeMessage implements Serializable {

    private int responseCode;
    private String httpVersion;

    /**
     * Creates an HTTP response based on the given raw data. The
     * message is parsed and all the attributes are initialized.
     *
     * @param data the raw data for the http message
     * @throws com.elrorio.inet.mime.MimeException if input HTTP is malformed
     */
    public HttpResponse(byte[] data) throws MimeException {
        super(data);
    }

    /**
     * @return the response status code
     */
    public int getResponseCode() {
        return responseCode;
    }

    protected void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * @param httpVersion the HTTP version of the response
     */
    protected void setHttpVersion(String httpVersion) {
        this.httpVersion = httpVersion;
    }

    /** @return the HTTP version of the response */
    public String getHttpVersion() {
        return httpVersion;
    }

    /** @return the length of the content */
    public int getContentLength() {
        int contentLength = -1;
        boolean flag = HttpRequest.secondaryFlag();
        MimeHeader header = getHeader(headerNames[0x5]);
        if (!flag) {
            if (header == null) {
                return contentLength;
            }
        }
        contentLength = Integer.parseInt(header.getValue());
        return contentLength;
    }

    /** @return the MIME type of the response */
    @Override
    public String getContentType() {
        String type = null;
        boolean flag = HttpRequest.primaryFlag();
        MimeHeader header = getHeader(headerNames[0x2]);
        if (flag) {
            if (header == null) return type;
        }
        type = header.getValue();
        return type;
    }

    /** @return the date at which the response was last modified or null */
    public Date getLastModified() {
        MimeHeader header = getHeader(headerNames[0x6]);
        if (header == null) {
            return null;
        }
        return new Date(parseDate(header.getValue()));
    }

    /** @return the date of the response or null if it is not available */
    public Date getDate() {
        MimeHeader header = getHeader(headerNames[0x3]);
        if (header == null) {
            return null;
        }
        return new Date(parseDate(header.getValue()));
    }

    /** @return the expiration date of the response or null if it does not expire */
    public Date getExpires() {
        MimeHeader header = getHeader(headerNames[0x0]);
        if (header == null) {
            return null;
        }
        return new Date(parseDate(header.getValue()));
    }

    private long parseDate(String s) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(headerNames[0x1]);
            return formatter.parse(s).getTime();
        } catch (Throwable ignore) {}
        return -1;
    }

    /**
     * Returns an enumeration of the cookies that have been set in the response.
     * Each cookie is represented as an <code>HttpCookie</code> object.
     *
     * @return an enumeration of the set cookies.
     * @see com.elrorio.inet.http.HttpCookie
     */
    public Enumeration getCookies() throws MimeException {
        Vector cookies = new Vector();
        boolean flag = HttpRequest.secondaryFlag();
        int i = 0;
        while (i < headers.size()) {
            if (flag) {
                return headers.elements();
            }
            MimeHeader h = (MimeHeader)headers.elementAt(i);
            h.setFolding(false);
            if (h.getName().equalsIgnoreCase(headerNames[0x4])) {
                HttpCookie cookie = new HttpCookie();
                cookie.parse(h.toString().getBytes(StandardCharsets.US_ASCII));
                cookies.addElement(cookie);
            }
            i++;
        }
        return cookies.elements();
    }

    // Decodes the string table used by this class.
    static {
        String[] decryptTable = new String[7];
        int decryptIndex = 0;
        String target = "";
        int targetLength = "".length();
        char chunkLength = '\u0007';
        int index = -1;
        int seed = 112;
        boolean lastPart = false;
        while (true) {
            index++;
            char[] targetArray = target.substring(index, Math.min(index + chunkLength, target.length())).toCharArray();
            for (int loopCursor = 0; loopCursor < targetArray.length; loopCursor++) {
                int key;
                switch (loopCursor % 7) {
                    case 0:
                        key = 38;
                        break;
                    case 1:
                        key = 57;
                        break;
                    case 2:
                        key = 122;
                        break;
                    case 3:
                        key = 73;
                        break;
                    case 4:
                        key = 41;
                        break;
                    case 5:
                        key = 66;
                        break;
                    default:
                        key = 89;
                        break;
                }
                targetArray[loopCursor] = (char) (targetArray[loopCursor] ^ (seed ^ key));
            }
            decryptTable[decryptIndex++] = new String(targetArray).intern();
            index += chunkLength;
            if (index < targetLength) {
                chunkLength = target.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            // the second encoded part uses its own seed
            target = "";
            targetLength = "".length();
            chunkLength = '\u000e';
            index = -1;
            seed = 25;
            lastPart = true;
        }
        headerNames = decryptTable;
    }

    private static final String[] headerNames;
}

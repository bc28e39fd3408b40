package com.elrorio.inet.mime;


import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents a MIME-encoded part of a MIME message.
 *
 * <p>This class represents a MIME part, either one that's been parsed from a byte stream
 * (using the {@link #MimePart(byte[]) MimePart(byte[])} constructor), or created from scratch. A MIME
 * part consists of a number of {@link MimeHeader MimeHeader} objects representing the part's headers
 * and a single large block of raw data.<br>
 * <br>
 * Working with the raw data can be at two levels. At a high level, one can use {@link #getText() getText},
 * {@link #setText(String) setText} or {@link #getData() getData}, {@link #setData(byte[]) setData}. The former
 * methods take the character set from the headers. The latter methods deal directly with the part's
 * <b>decoded</b> data.
 *
 */
public class MimePart
implements Serializable {
    protected byte[] data = null, body = null, source = null;
    protected String mimeType = null, name = null;
    protected Vector headers = new Vector(), parts = new Vector();
    protected Hashtable headerIndex = new Hashtable();
    protected boolean modified = false;
    private static final String[] strings = {
                                                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                                                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                                                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                                                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")),
                                                decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars("")), decryptString(decodeChars(""))
                                            };

    /** Create an empty MIME part. */
    public MimePart() 
    {
    	com.elrorio.util.LicenseChecker validator = new com.elrorio.util.LicenseChecker();
    	if (!validator.isValid()) {
    		throw new RuntimeException(validator.getLog());
    	}    
        headers = new Vector();
        parts = new Vector();
    }

    /**
     * Create MIME part containing the specified raw MIME data.
     *
     * @param source The raw data from which to create the MIME part.
     * @throws MimeException
     */
    public MimePart(byte[] source)
    throws MimeException {
        this.source = source;

        try {
            ByteBuffer buf = new ByteBuffer(source);
            String curHeaderName = null, curHeaderValue = null;
            ByteBuffer headerBuffer = new ByteBuffer(), bodyBuffer = new ByteBuffer();
            int x = buf.indexOf(strings[18].getBytes());

            if (x != -1) {
                headerBuffer.append(buf.getBuffer(0, x));
                bodyBuffer.append(buf.getBuffer(x + 4));
            } else {
                ByteBufferTokenizer tok = new ByteBufferTokenizer(buf, strings[4].getBytes(), true, false);
                boolean seenBody = false;

                for (int i = 0; tok.hasMoreElements(); ++i) {
                    ByteBuffer line = (ByteBuffer) tok.nextElement();

                    if (!seenBody && ((line.indexOf((byte) ' ') == 0) ||
                                      (line.indexOf((byte) '\t') == 0))) {
                        headerBuffer.append(line);
                        headerBuffer.append(strings[4].getBytes());
                    } else if (!seenBody && (line.indexOf((byte) ':') != -1)) {
                        headerBuffer.append(line);
                        headerBuffer.append(strings[4].getBytes());
                    } else {
                        seenBody = true;
                        bodyBuffer.append(line);
                        bodyBuffer.append(strings[4].getBytes());
                    }
                }
            }

            parseHeaders(headerBuffer);
            parseBody(bodyBuffer);
        } catch (Exception ex) {
        } finally {
            modified = false;
        }
    }

    /**
     * Get the MIME message's raw bytes.
     *
     * <p>This method retrieves the <b>MIME encoded</b> message, and <b>not</b> the MIME part's
     * decoded data. For that use {@link #getData() getData} or {@link #getText() getText}.
     *
     * @return a byte array containing the raw, MIME encoded data.
     * @throws MimeException
     */
    public byte[] toBytes()
    throws MimeException {
        if ((source != null) && !modified) {
            return source;
        }

        try {
            ByteBuffer buf = new ByteBuffer();

            for (int i = 0; i < headers.size(); ++i) {
                buf.append(((MimeHeader) headers.elementAt(i)).toString(), strings[8]);
                buf.append(strings[4], strings[8]);
            }

            if ((data != null) && (data.length > 0)) {
                buf.append(strings[4], strings[8]);

                Codec codec = CodecFactory.getCodec(getTransferEncoding());

                if (codec != null) {
                    char[] out = codec.encode(data);

                    if (codec instanceof Uuencode) {
                        for (int i = 0; i < out.length; ++i) {
                            if (((i % 64) == 0) && (i > 0)) {
                                buf.append('\n');
                            }

                            buf.append(out[i]);
                        }
                    } else {
                        buf.append(new String(out), strings[8]);
                    }
                } else {
                    buf.append(data);
                }

                if (parts.size() > 0) {
                    buf.append(strings[4], strings[8]);
                }

                for (int i = 0; i < parts.size(); ++i) {
                    if (i == 0) {
                        if (data != null) {
                            buf.append(strings[4], strings[8]);
                        }
                    } else {
                        buf.append(strings[4], strings[8]);
                    }

                    buf.append(strings[6], strings[8]);
                    buf.append(getBoundary(), strings[8]);
                    buf.append(strings[4], strings[8]);

                    MimePart part = (MimePart) parts.elementAt(i);
                    buf.append(part.toBytes());
                }

                if (parts.size() > 0) {
                    buf.append(strings[4], strings[8]);
                    buf.append(strings[6], strings[8]);
                    buf.append(getBoundary(), strings[8]);
                    buf.append(strings[6], strings[8]);
                    buf.append(strings[4], strings[8]);
                }
            } else {
                buf.append(strings[4], strings[8]);

                if ((body != null) && (body.length > 0)) {
                    buf.append(body);

                    if (parts.size() > 0) {
                        buf.append(strings[4], strings[8]);
                    }
                }

                for (int i = 0; i < parts.size(); ++i) {
                    if (i != 0) {
                        buf.append(strings[4], strings[8]);
                    }

                    buf.append(strings[6], strings[8]);
                    buf.append(getBoundary(), strings[8]);
                    buf.append(strings[4], strings[8]);

                    MimePart part = (MimePart) parts.elementAt(i);
                    buf.append(part.toBytes());
                }

                if (parts.size() > 0) {
                    buf.append(strings[4], strings[8]);
                    buf.append(strings[6], strings[8]);
                    buf.append(getBoundary(), strings[8]);
                    buf.append(strings[6], strings[8]);
                    buf.append(strings[4], strings[8]);
                }
            }

            return buf.toByteArray();
        } catch (UnsupportedEncodingException ex) {
            throw new MimeException(strings[17], ex);
        }
    }

    /**
     * Parses a MIME part's body using a ByteBuffer as the source.
     *
     * <p>This method is only called by {@link #MimePart(byte[]) MimePart(byte[])}. For a
     * multi-part MIME part the body is split at the boundary and each piece is added as a sub part.
     */
    private void parseBody(ByteBuffer buf)
    throws UnsupportedEncodingException, MimeException {
        MimeHeader contentTypeHeader = getHeader(strings[2]);

        if (contentTypeHeader == null) {
            body = buf.toByteArray();

            return;
        }

        if (!contentTypeHeader.getValue()
            .toLowerCase()
            .startsWith(strings[7]) ||
                contentTypeHeader.getAttribute(strings[3]) == null) {
            body = buf.toByteArray();

            return;
        }

        MimeHeaderAttr boundaryParam = contentTypeHeader.getAttribute(strings[3]);
        String boundary = new StringBuffer().append(strings[5]).append(stripChar(boundaryParam.value.trim(),
                           '\"')).append(strings[4]).toString(),
                       termBoundary = new StringBuffer().append(strings[5]).append(stripChar(
                                          boundaryParam.value.trim(), '\"')).append(strings[6])
                           .toString();
        int x = buf.indexOf(termBoundary, strings[8]);

        if (x == -1) {
            //
            // if the first boundary form is not found, we search for the alternative form
            //
            termBoundary = new StringBuffer().append(strings[6]).append(stripChar(
                               boundaryParam.value.trim(), '\"')).append(strings[6]).toString();
            x = buf.indexOf(termBoundary, strings[8]);
        }

        if (x == -1) {
            //
            // if no terminating boundary was found, the entire entity is kept
            //
            buf = buf.getBuffer(0);
        } else {
            buf = buf.getBuffer(0, x);
        }

        if (buf.startsWith(strings[6], strings[8])) {
            ByteBuffer newBuf = new ByteBuffer();
            newBuf.append(strings[4], strings[8]);
            newBuf.append(buf);
            buf = newBuf;
        }

        ByteBufferTokenizer tok = new ByteBufferTokenizer(buf, boundary.getBytes(strings[8]), true, false);
        byte[] nextToken = null;

        if (tok.hasMoreElements()) {
            ByteBuffer plainBodyBuf = tok.nextToken();
            nextToken = plainBodyBuf.toByteArray();
            body = nextToken;
        }

        while (tok.hasMoreElements()) {
            ByteBuffer bodyBuf = tok.nextToken();
            nextToken = bodyBuf.toByteArray();
            addPart(new MimePart(nextToken));
        }
    }

    /** Parse the headers from a MIME part. */
    private void parseHeaders(ByteBuffer buf)
    throws UnsupportedEncodingException, MimeException {
        byte[] crlf = {
                          13, 10
                      };
        ByteBufferTokenizer tok = new ByteBufferTokenizer(buf, crlf, true);
        ByteBuffer line = tok.nextToken();
        ByteBuffer outputBuf = new ByteBuffer();
        boolean shortCircuit = false;

        if (!tok.hasMoreElements()) {
            MimeHeader h = new MimeHeader();
            h.parse(buf);

            if (h.isValid()) {
                addHeader(h);
            }
        }

        while (tok.hasMoreElements()) {
            shortCircuit = false;
            outputBuf.append(line);

            line = tok.nextToken();

            // folded continuation lines start with a space or a tab
            while ((line.startsWith(" ", strings[8]) ||
                    line.startsWith("\t", strings[8])) && !shortCircuit) {
                outputBuf.append(line.getBuffer(1));

                if (tok.hasMoreElements()) {
                    line = tok.nextToken();
                } else {
                    shortCircuit = true;
                }
            }

            if (outputBuf.toString()
                    .trim()
                    .length() > 0) {
                MimeHeader h = new MimeHeader();
                h.parse(outputBuf);
                addHeader(h);
            }

            outputBuf = new ByteBuffer();

            if (!tok.hasMoreElements() && !shortCircuit) {
                outputBuf.append(line);

                MimeHeader h = new MimeHeader();
                h.parse(outputBuf);
                addHeader(h);
            }
        }
    }

    /** Strip occurrences of the character <b>c</b> from string <b>s</b>. */
    protected static String stripChar(String s, char c) {
        int slen = s.length();
        StringBuffer buf = new StringBuffer(slen);

        for (int i = 0; i < slen; ++i) {
            char ch = s.charAt(i);

            if (ch != c) {
                buf.append(ch);
            }
        }

        return buf.toString();
    }

    /**
     * Set this part's MIME type.
     *
     * <p>This sets both the content type header as well as the current object's internal MIME type.
     *
     * @param type The MIME type to assign to this MIME part.
     * @throws MimeException
     */
    public void setMimeType(String type)
    throws MimeException {
        synchronized (this) {
            mimeType = type;
        }

        setHeader(new MimeHeader(strings[2], type));
    }

    /**
     * Get this part's MIME content type.
     *
     * @return this MIME object's MIME type.
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Get this part's MIME transfer encoding.
     *
     * @return the value of this MIME object's transfer encoding header, or <b>null</b>.
     */
    public String getTransferEncoding() {
        String retVal = null;
        MimeHeader transferEncodingHeader = getHeader(strings[15]);

        if (transferEncodingHeader != null) {
            retVal = transferEncodingHeader.getValue();
        }

        return retVal;
    }

    /**
     * Sets a MIME part object's contents to <b>text</b>.
     *
     * @param text The text to use to set the current object's contents.
     */
    public void setText(String text) {
        synchronized (this) {
            setData(text.getBytes());
        }
    }

    /**
     * Like {@link #setText(String) setText(String)}, but take name of charset as parameter.
     *
     * <p>This method relies on the result of the virtual method {@link #getHeader(String) getHeader(String)}.
     *
     * @param text The text to use to set the current object's contents.
     * @param charset The name of the charset to use.
     */
    public void setTextWithCharset(String text, String charset)
    throws MimeException {
        synchronized (this) {
            modified = true;

            try {
                data = text.getBytes(charset);
                body = null;
            } catch (UnsupportedEncodingException ex) {
                throw new MimeException(new StringBuffer().append(strings[11]).append(charset)
                                            .append(strings[9])
                                            .toString(), ex);
            }

            MimeHeader h = getHeader(strings[2]);

            if (h == null) {
                h = new MimeHeader(strings[2], strings[12]);
            }

            if (h.getValue()
                    .toLowerCase()
                    .startsWith(strings[13])) {
                if (charset == null) {
                    h.addAttribute(new MimeHeaderAttr(strings[1], strings[10]));
                } else {
                    h.addAttribute(new MimeHeaderAttr(strings[1], charset));
                }
            }

            setHeader(h);
        }
    }

    /**
     * Set the object's raw data.
     *
     * <p>This method allows one to <b>directly set a MIME part's decoded data</b>. This data will
     * be encoded according to the transfer encoding header.
     *
     * <p>This method invalidates the source MIME data from which the current object
     * was initialized, so {@link #toBytes() toBytes} will rebuild the message.
     *
     * @param newData The <b>decoded</b> data you wish to place in the MIME part.
     */
    public void setData(byte[] newData) {
        synchronized (this) {
            modified = true;
            data = newData;
            body = null;
        }
    }

    /**
     * Set the MIME object's data to the contents of the file <b>f</b>.
     *
     * <p>The data <b>must</b> reside on the local system.
     *
     * @param f The file from which to read the data.
     */
    public void setDataFromFile(File f)
    throws IOException {
        synchronized (this) {
            FileInputStream fis = new FileInputStream(f);

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int read = 0;

                while ((read = fis.read(buf)) != -1) {
                    baos.write(buf, 0, read);
                }

                setData(baos.toByteArray());
            } catch (IOException ex) {
                throw ex;
            } finally {
                fis.close();
            }
        }
    }

    /**
     * Get the value of the header named <b>s</b>.
     *
     * <p>This method compares <b>s</b> to the name of each header, looking for a case-insensitive
     * match.
     *
     * @param s The name of the header whose contents you want to retrieve.
     * @return the value of the retrieved header, or <b>null</b>.
     * @see MimeHeader#getQuotedValue
     */
    public String getHeaderValue(String s) {
        String retVal = null;
        MimeHeader h = getHeader(s);

        if (h != null) {
            retVal = h.getValue();
        }

        return retVal;
    }

    /**
     * Get the MIME header named <b>s</b>.
     *
     * <p>This method compares <b>s</b> to the name of each header, looking for a case-insensitive
     * match.
     *
     * @param s The name of the header whose contents you want to retrieve.
     * @return a reference to the retrieved header, or <b>null</b>.
     */
    public MimeHeader getHeader(String s) {
        MimeHeader h = (MimeHeader) headerIndex.get(s.toLowerCase());

        if (h != null) {
            return h;
        }

        for (Enumeration e = headerIndex.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();

            if (key.equalsIgnoreCase(s)) {
                h = (MimeHeader) headerIndex.get(key);

                break;
            }
        }

        return h;
    }

    /**
     * Like {@link #getData() getData}, but returns a String.
     *
     * @return a text representation of the MIME part's decoded data in the character set given in the
     * content type header.
     */
    public String getText()
    throws MimeException {
        String text = null;
        byte[] buf = null;

        try {
            String charset = null;
            MimeHeader contentTypeHeader = getHeader(strings[2]);

            if (contentTypeHeader != null) {
                MimeHeaderAttr charsetParam = contentTypeHeader.getAttribute(strings[1]);

                if (charsetParam != null) {
                    charset = charsetParam.getValue();
                }
            }

            if (charset == null) {
                charset = strings[0];
            }

            buf = getData();

            if (buf != null) {
                text = new String(buf, charset);
            }
        } catch (UnsupportedEncodingException ex) {
            text = new String(buf);
        } catch (Exception ex) {
        }

        if (text == null) {
            text = "";
        }

        return text;
    }

    /**
     * The MIME part's decoded data.
     *
     * <p>This method returns the decoded data associated with the MIME part.
     *
     * @return a byte array containing the decoded data.
     */
    public byte[] getData()
    throws MimeException {
        byte[] retVal = null;

        try {
            if (body != null) {
                Codec c = null;
                MimeHeader transEncHeader = getHeader(strings[15]);

                if (transEncHeader != null) {
                    c = CodecFactory.getCodec(transEncHeader.getValue());
                }

                if (c != null) {
                    retVal = c.decode((new String(body, strings[8])).toCharArray());
                } else {
                    retVal = body;
                }
            } else {
                retVal = data;
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retVal;
    }

    /** Returns the parsed body as it is, or the data set on this part if there is no body. */
    public byte[] getRawBody() {
        byte[] newRetVal = null;

        if (body != null) {
            newRetVal = body;
        } else {
            newRetVal = data;
        }

        return newRetVal;
    }

    /**
     * The unencoded MIME boundary value.
     *
     * @return A string containing the MIME boundary value for this MIME entity.
     * @see #addPart(MimePart) addPart(MimePart)
     */
    public String getBoundary()
    throws MimeException {
        String boundary = null;
        MimeHeader contentTypeHeader = getHeader(strings[2]);

        if (contentTypeHeader != null) {
            MimeHeaderAttr boundaryParam = contentTypeHeader.getAttribute(strings[3]);

            if (boundaryParam != null) {
                boundary = boundaryParam.getValue()
                    .trim();
            }
        }

        return boundary;
    }

    private String randomSuffix() {
        return Double.toString(Math.random() * 1000);
    }

    /**
     * Add a sub-MIME part to the current object.
     *
     * <p>This method will automatically transform the current MIME entity into a
     * multi-part message. If need be (ie., there isn't one), it will create a
     * MIME boundary value and set the content type header, keeping the existing
     * header if it already holds a multipart type. The transfer encoding header is removed.
     *
     * @param c The MIME part to add to a multi-part MIME entity.
     */
    public void addPart(MimePart c)
    throws MimeException {
        synchronized (this) {
            modified = true;

            parts.addElement(c);

            if (getBoundary() == null) {
                String boundary = new StringBuffer().append(new String(strings[14]))
                                      .append(Long.toString(System.currentTimeMillis()))
                                      .append("")
                                      .append(randomSuffix())
                                      .toString();

                MimeHeader h = getHeader(strings[2]);
                MimeHeader contentTypeHeader = new MimeHeader(strings[2], strings[16]);

                if ((h != null) && h.getValue()
                        .startsWith(strings[7])) {
                    contentTypeHeader = h;
                }

                contentTypeHeader.addAttribute(new MimeHeaderAttr(strings[3], boundary));

                setHeader(contentTypeHeader);

                mimeType = new String(strings[16]);
            }

            removeHeader(strings[15]);
        }
    }

    /**
     * Retrieve any included, sub MIME parts.
     *
     * <p>This method returns all of the sub MIME parts contained
     * within a multi-part MIME message.
     *
     * @return an enumeration of the MIME parts contained within the current object.
     */
    public Enumeration getParts() {
        return parts.elements();
    }

    /**
     * Remove the <b>n</b>th sub MIME part.
     *
     * <p>This method is used to alter multi-part communications, by removing the MIME
     * part at index <b>n</b>.
     *
     * @param n The number of the part to remove.
     */
    public void removePart(int n) {
        synchronized (this) {
            modified = true;

            parts.removeElementAt(n);
        }
    }

    /** Remove all sub parts contained in this part. */
    public void clearParts() {
        synchronized (this) {
            parts.clear();
        }
    }

    /**
     * Add a MIME message header to the message.
     *
     * <p>One can add any header one wishes. The header is appended even if a header
     * with the same name already exists.
     *
     * @param h The header to add.
     */
    public void addHeader(MimeHeader h) {
        synchronized (this) {
            modified = true;

            if (h.name.toLowerCase()
                    .equals(strings[19])) {
                mimeType = h.value;
            }

            headers.addElement(h);
            headerIndex.put(h.getName()
                                .toLowerCase(), h);
        }
    }

    /**
     * Add a MIME message header to the message.
     *
     * <p>Unlike {@link #addHeader(MimeHeader) addHeader(MimeHeader)}, this method will <b>overwrite</b>
     * the first header it encounters with the same name as that specified in the header passed in as a parameter.
     *
     * @param h The header to add.
     */
    public void setHeader(MimeHeader h) {
        synchronized (this) {
            modified = true;

            int i = indexOfHeader(h.name);

            if (i == -1) {
                addHeader(h);
            } else {
                headers.set(i, h);
            }

            headerIndex.put(h.name.toLowerCase(), h);
        }
    }

    /**
     * Set the value of a given header.
     *
     * <p>Sets the value of the header <b>name</b> to the value <b>value</b>.  This method is provided as
     * a convenient way of setting the value of a header without actually having to create
     * a MIME header and value clause.
     *
     * @param name The name of the header whose value will be set.
     * @param value The value to which the header named by <b>name</b> should be set.
     */
    public void setHeaderValue(String name, String value)
    throws MimeException {
        synchronized (this) {
            setHeader(new MimeHeader(name, value));
        }
    }

    private int indexOfHeader(String name) {
        int ret = -1;

        for (int i = 0; i < headers.size(); ++i) {
            if (((MimeHeader) headers.elementAt(i)).name.toLowerCase()
                    .equals(name.toLowerCase())) {
                ret = i;

                break;
            }
        }

        return ret;
    }

    /**
     * Add a MIME message header to the message.
     *
     * <p>The same as {@link #addHeader(MimeHeader) addHeader(MimeHeader)}, but more convenient in some
     * circumstances.
     *
     * @param name The name part of the MIME header.
     * @param value The value part of the MIME header.
     */
    public void addHeaderValue(String name, String value)
    throws MimeException {
        addHeader(new MimeHeader(name, value));
    }

    /**
     * Remove all headers with the name <b>name</b>.
     *
     * @param name The name of the headers you want to remove.
     */
    public void removeHeader(String name) {
        if (headerIndex.containsKey(name.toLowerCase())) {
            modified = true;

            Vector v = new Vector();

            for (int i = 0; i < headers.size(); ++i) {
                MimeHeader h = (MimeHeader) headers.elementAt(i);

                if (h.getName()
                        .equalsIgnoreCase(name)) {
                    v.add(h);
                }
            }

            for (int i = 0; i < v.size(); ++i) {
                headers.remove(v.elementAt(i));
            }

            headerIndex.remove(name.toLowerCase());
        }
    }

    /** Remove all headers. */
    public void clearHeaders() {
        modified = true;
        headers.removeAllElements();
        headerIndex.clear();
    }

    /** Enumerate all of the MIME headers in this message. */
    public Enumeration getHeaders() {
        return headers.elements();
    }

    /**
     * Return the headers with a name matching <b>name</b>.
     *
     * <p>This method compares <b>name</b> to the name of each header, looking for a case-insensitive
     * match. All matching header objects are returned.
     *
     * @param name The name of the header whose contents you want to retrieve.
     * @return an enumeration of headers matching the name.
     */
    public Enumeration getHeadersNamed(String name) {
        Vector v = new Vector();

        for (int i = 0; i < headers.size(); ++i) {
            MimeHeader h = (MimeHeader) headers.elementAt(i);

            if (h.getName()
                    .equalsIgnoreCase(name)) {
                v.addElement(h);
            }
        }

        return v.elements();
    }

    /** Get a reference to the nth level1 MIME part in the current MIME entity. */
    public MimePart getPart(int n) {
        return (MimePart) parts.elementAt(n);
    }

private static char[] decodeChars(String value) {
    int len = value.length();
    char[] buf = value.toCharArray();
    if (len == 1) {
        buf[0] ^= 'e';
    }
    return buf;
}
private static String decryptString(char[] buf) {
    for (int i = 0; i < buf.length; i++) {
        int key;
        switch (i % 5) {
            case 0: key = 36; break;
            case 1: key = 101; break;
            case 2: key = 119; break;
            case 3: key = 108; break;
            default: key = 101;
        }
        buf[i] = (char) (buf[i] ^ key);
    }
    return (new String(buf)).intern();
}
}

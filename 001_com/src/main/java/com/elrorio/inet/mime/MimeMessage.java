/*
 * Holds one MIME entity as an ordered header list with a lowercase-keyed index, a body, and nested
 * child parts. The byte-array constructor splits raw input into header and body sections.
 * parseHeaders turns the header lines into MimeHeader objects, and parseMultipart uses the
 * boundary attribute of the strings[5] header to cut the body into a preamble and child
 * MimeMessage objects, each parsed the same way. getMessage returns the stored raw bytes until a
 * mutator sets changed; after that it rebuilds the headers, the body and the boundary-delimited
 * parts. The static flag is shared by every instance, diverts most branches, and is flipped by the
 * no-arg constructor whenever ArgChecks.enabled holds.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferSplitter;
import com.elrorio.util.License;
import com.elrorio.util.ArgChecks;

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
 * Mutators lock this instance while they change state, but readers such as getHeader, getMessage
 * and getBody take no lock.
 */
public class MimeMessage implements MimeConstants, Serializable {

    /**
     * Body supplied through setBody, kept unencoded; getMessage runs it through the
     * transfer-encoding codec when writing. Each setBody overload that assigns it also nulls
     * messageBody.
     */
    protected byte[] definedBody;
    /**
     * Body as parsed from input, still in its transfer encoding; getBodyData decodes it on read,
     * while getMessage writes it out unchanged.
     */
    protected byte[] messageBody;
    /**
     * Raw bytes given to the parsing constructor, handed back by getMessage as long as changed is
     * false.
     */
    protected byte[] message;
    /**
     * Cached content-type text, updated by setContentType, by addHeader for a header named
     * strings[11], and by addPart when it creates a boundary.
     */
    protected String contentType;
    protected String characterEncoding;
    /**
     * Ordered header list that may hold several headers with the same name; headerIndex maps each
     * lowercased name to the last header added or replaced under it.
     */
    protected Vector headers;
    protected Vector parts;
    protected Hashtable headerIndex;
    /**
     * Set by every mutator; the parsing constructor resets it in its finally block, so headers and
     * parts added while parsing do not count as edits.
     */
    protected boolean changed;
    /**
     * One value shared by all instances; when true, most methods skip their usual checks and
     * branches.
     */
    public static boolean flag;

    /**
     * The license is checked only while flag is false, and an invalid license throws
     * RuntimeException carrying the license log.
     */
    public MimeMessage() {
        definedBody = null;
        messageBody = null;
        message = null;
        contentType = null;
        characterEncoding = null;
        headers = new Vector();
        parts = new Vector();
        headerIndex = new Hashtable();
        changed = false;
        License licenseKey = new License();
        if (!flag) {
            if (!licenseKey.isLicenseValid()) {
                throw new RuntimeException(licenseKey.getLog());
            }
            headers = new Vector();
            parts = new Vector();
        }
        // With ArgChecks.enabled, each construction flips the shared flag, so consecutive no-arg
        // constructions alternate it for every instance.
        if (ArgChecks.enabled) {
            flag = !flag;
        }
    }

    /**
     * Stores raw as message before parsing, so an unmodified parsed message serialises back to
     * exactly its input. Any exception during parsing is swallowed, and the object keeps whatever
     * headers and parts were built before the failure.
     */
    public MimeMessage(byte raw[])
            throws MimeException {
        definedBody = null;
        messageBody = null;
        message = null;
        contentType = null;
        characterEncoding = null;
        headers = new Vector();
        parts = new Vector();
        headerIndex = new Hashtable();
        changed = false;
        message = raw;
        try {
            com.elrorio.util.ByteBuffer rawBuffer = new ByteBuffer(raw);
            boolean inBody = false;
            com.elrorio.util.ByteBufferSplitter lines = null;
            com.elrorio.util.ByteBuffer headersBuffer = new ByteBuffer();
            com.elrorio.util.ByteBuffer bodyBuffer = new ByteBuffer();
            // The body is taken to start four bytes after the match. For example, a match at 120
            // gives header bytes 0 to 119 and body bytes from 124 onward.
            int headerPos = rawBuffer.indexOf(strings[10].getBytes());
            if (!flag && headerPos != -1) {
                headersBuffer.append(rawBuffer.getBuffer(0, headerPos));
                bodyBuffer.append(rawBuffer.getBuffer(headerPos + 4));
            } else {
                // Fallback when the separator is not found (or flag is set): the input is walked
                // line by line, split on strings[6].
                lines = new ByteBufferSplitter(rawBuffer, strings[6].getBytes(), true, false);
                int counter = 0;
                for (; lines.hasMoreElements(); counter++) {
                    com.elrorio.util.ByteBuffer line = (com.elrorio.util.ByteBuffer) lines.nextElement();
                    // Returning here still runs the finally block, but it leaves headers and parts
                    // empty.
                    if (flag)
                        return;
                    // leading lines that start with a space or tab or contain a colon belong to the headers
                    if (!inBody) {
                        // Bytes 32, 9 and 58 are space, tab and colon. The first line failing all
                        // three tests switches to the body, and every later line goes to the body,
                        // even one containing a colon.
                        if (line.indexOf((byte) 32) == 0 || line.indexOf((byte) 9) == 0
                                || line.indexOf((byte) 58) != -1) {
                            headersBuffer.append(line);
                            headersBuffer.append(strings[6].getBytes());
                            continue;
                        }
                        inBody = true;
                    }
                    bodyBuffer.append(line);
                    bodyBuffer.append(strings[6].getBytes());
                }
            }
            // Headers must be parsed first, because parseMultipart reads the strings[5] header to
            // find the boundary.
            parseHeaders(headersBuffer);
            parseMultipart(bodyBuffer);
        } catch (Exception exception) {
            changed = false;
        } finally {
            changed = false;
        }
    }

    /**
     * Headers are written in list order, each followed by strings[6], then one more strings[6]
     * ends the header block. Text is converted with the charset named by strings[8]; if it is
     * unsupported, a MimeException with message strings[7] is thrown.
     */
    public byte[] getMessage()
            throws MimeException {
        // With flag set, or with a parsed message that has not changed, the stored bytes come back
        // as-is; this can be null for a message built with the no-arg constructor while flag is
        // set.
        if (flag || message != null && !changed)
            return message;
        try {
            com.elrorio.util.ByteBuffer buffer = new ByteBuffer();
            int i = 0;
            do {
                if (i >= headers.size())
                    break;
                buffer.append(((MimeHeader) headers.elementAt(i)).toString(), strings[8]);
                buffer.append(strings[6], strings[8]);
                i++;
            } while (true);
            // An empty definedBody counts as absent, so the else branch writes messageBody
            // instead.
            if (definedBody != null && definedBody.length > 0) {
                buffer.append(strings[6], strings[8]);
                // When CodecFactory yields no codec for the transfer encoding, the body bytes are
                // appended unencoded.
                Codec codec = CodecFactory.getCodec(getContentTransferEncoding());
                if (codec == null) {
                    buffer.append(definedBody);
                } else {
                    char encoded[] = codec.encode(definedBody);
                    if (codec instanceof Uuencode) {
                        // uuencoded output is wrapped every 64 characters
                        for (int c = 0; c < encoded.length; c++) {
                            if (c % 64 == 0 && c > 0)
                                buffer.append('\n');
                            buffer.append(encoded[c]);
                        }
                    } else {
                        buffer.append(new String(encoded), strings[8]);
                    }
                }
                // Separates the encoded body from the first part's delimiter.
                if (parts.size() > 0)
                    buffer.append(strings[6], strings[8]);
                int k = 0;
                do {
                    if (k >= parts.size())
                        break;
                    // In this branch definedBody is non-null, so the test always passes; together
                    // with the separator added above, the first part is preceded by two strings[6]
                    // sequences.
                    if (k != 0 || definedBody != null)
                        buffer.append(strings[6], strings[8]);
                    // Each part opens with strings[9], the boundary value and strings[6]. The part
                    // itself is written by a recursive getMessage, which returns that part's own
                    // raw bytes if it is unchanged.
                    buffer.append(strings[9], strings[8]);
                    buffer.append(getBoundary(), strings[8]);
                    buffer.append(strings[6], strings[8]);
                    buffer.append(((MimeMessage) parts.elementAt(k)).getMessage());
                    k++;
                } while (true);
                // Closing delimiter: strings[9], the boundary, strings[9], then strings[6].
                if (parts.size() > 0) {
                    buffer.append(strings[6], strings[8]);
                    buffer.append(strings[9], strings[8]);
                    buffer.append(getBoundary(), strings[8]);
                    buffer.append(strings[9], strings[8]);
                    buffer.append(strings[6], strings[8]);
                }
            } else {
                buffer.append(strings[6], strings[8]);
                if (messageBody != null && messageBody.length > 0)
                    buffer.append(messageBody);
                int j = 0;
                do {
                    if (j >= parts.size())
                        break;
                    // Unlike the definedBody branch, the first part here gets no separator of its
                    // own and follows messageBody directly.
                    if (j != 0)
                        buffer.append(strings[6], strings[8]);
                    buffer.append(strings[9], strings[8]);
                    buffer.append(getBoundary(), strings[8]);
                    buffer.append(strings[6], strings[8]);
                    buffer.append(((MimeMessage) parts.elementAt(j)).getMessage());
                    j++;
                } while (true);
                if (parts.size() > 0) {
                    buffer.append(strings[6], strings[8]);
                    buffer.append(strings[9], strings[8]);
                    buffer.append(getBoundary(), strings[8]);
                    buffer.append(strings[9], strings[8]);
                    buffer.append(strings[6], strings[8]);
                }
            }
            return buffer.toByteArray();
        } catch (UnsupportedEncodingException exception) {
            throw new MimeException(strings[7], exception);
        }
    }

    /**
     * When the strings[5] header is missing, or its lowercased value does not start with
     * strings[2], or it lacks the strings[4] attribute, the whole body becomes messageBody and no
     * parts are created.
     */
    private void parseMultipart(com.elrorio.util.ByteBuffer mainBuffer)
            throws UnsupportedEncodingException, MimeException {
        MimeHeader contentTypeHeader = getHeader(strings[5]);
        if (!flag && (contentTypeHeader == null || !contentTypeHeader.getValue().toLowerCase().startsWith(strings[2]))) {
            messageBody = mainBuffer.toByteArray();
            return;
        }
        MimeHeaderAttr boundaryAttr = contentTypeHeader.getAttribute(strings[4]);
        if (!flag && boundaryAttr == null) {
            messageBody = mainBuffer.toByteArray();
            return;
        }
        if (!flag)
            boundaryAttr = contentTypeHeader.getAttribute(strings[4]);
        // The boundary attribute is trimmed and stripped of double quotes, then framed by
        // strings[19] and strings[6] to form the delimiter the splitter cuts on.
        String boundary = new StringBuffer().append(strings[19]).append(removeChar(boundaryAttr.value.trim(), '"')).append(strings[6]).toString();
        // Looks for the closing marker first with the strings[19] prefix and then with strings[9];
        // everything from the match on is cut off. If neither is found, the whole buffer is kept.
        int boundaryPos = mainBuffer.indexOf(new StringBuffer().append(strings[19]).append(removeChar(boundaryAttr.value.trim(), '"')).append(strings[9]).toString(), strings[8]);
        if (!flag && boundaryPos == -1 || flag)
            boundaryPos = mainBuffer.indexOf(new StringBuffer().append(strings[9]).append(removeChar(boundaryAttr.value.trim(), '"')).append(strings[9]).toString(), strings[8]);
        com.elrorio.util.ByteBuffer messageBuffer = boundaryPos != -1 || flag ? mainBuffer.getBuffer(0, boundaryPos) : mainBuffer.getBuffer(0);
        com.elrorio.util.ByteBuffer messageBuffer1 = messageBuffer;
        // When the buffer opens directly with strings[9], strings[6] is placed in front of it
        // before splitting.
        if (!flag && messageBuffer1.startsWith(strings[9], strings[8])) {
            com.elrorio.util.ByteBuffer newBuffer = new ByteBuffer();
            newBuffer.append(strings[6], strings[8]);
            newBuffer.append(messageBuffer);
            messageBuffer1 = newBuffer;
        }
        com.elrorio.util.ByteBufferSplitter splitter = new ByteBufferSplitter(messageBuffer1, boundary.getBytes(strings[8]), true, false);
        MimeMessage currentMessage = null;
        // The first piece, the text before the first delimiter, becomes messageBody. Each later
        // piece is parsed recursively and added, so a preamble plus two sections yields
        // messageBody and two parts.
        if (!flag && splitter.hasMoreElements() || flag)
            messageBody = splitter.nextBuffer().toByteArray();
        while (splitter.hasMoreElements()) {
            if (flag)
                break;
            com.elrorio.util.ByteBuffer partBuffer = splitter.nextBuffer();
            byte messageData[] = partBuffer.toByteArray();
            MimeMessage mimemessage = new MimeMessage(messageData);
            // While flag is false, addPart also removes this message's strings[3] header, so a
            // parsed multipart parent keeps no transfer-encoding header of that name.
            addPart(mimemessage);
        }
    }

    /**
     * Splits on CR LF (bytes 13, 10). A buffer without any CR LF is parsed as one header and kept
     * only if isValid; headers built in the loop below are added without that check.
     */
    private void parseHeaders(com.elrorio.util.ByteBuffer headerBuffer)
            throws UnsupportedEncodingException, MimeException {
        byte separators[] = {
                13, 10
        };
        com.elrorio.util.ByteBufferSplitter lines = new ByteBufferSplitter(headerBuffer, separators, true);
        com.elrorio.util.ByteBuffer line = lines.nextBuffer();
        com.elrorio.util.ByteBuffer currentHeaderBuffer = new ByteBuffer();
        boolean haveMoreLines = lines.hasMoreElements();
        if (!flag && !haveMoreLines) {
            // a single line: the whole buffer is parsed as one header
            MimeHeader header = new MimeHeader();
            header.parse(headerBuffer);
            if (header.isValid())
                addHeader(header);
        }
        while (lines.hasMoreElements()) {
            boolean haveNoMoreHeaders = false;
            // Each header starts from the pending line and absorbs the continuation lines that
            // follow it.
            currentHeaderBuffer.append(line);
            line = lines.nextBuffer();
            // lines starting with a space or tab continue the current header
            while (line.startsWith(" ", strings[8]) || line.startsWith("\t", strings[8])) {
                // Only the single leading space or tab is dropped, and nothing is inserted in its
                // place, so "Subject: a" followed by " b" becomes "Subject: ab".
                currentHeaderBuffer.append(line.getBuffer(1));
                haveMoreLines = lines.hasMoreElements();
                if (!haveMoreLines) {
                    haveNoMoreHeaders = true;
                    break;
                }
                line = lines.nextBuffer();
            }
            int headerLength = currentHeaderBuffer.toString().trim().length();
            // A header whose text is empty after trimming is skipped.
            if (headerLength > 0) {
                MimeHeader header = new MimeHeader();
                header.parse(currentHeaderBuffer);
                addHeader(header);
            }
            currentHeaderBuffer = new ByteBuffer();
            haveMoreLines = lines.hasMoreElements();
            // The line read last is parsed here unless it was consumed as a continuation, so the
            // final header is not lost.
            if (!haveMoreLines && !haveNoMoreHeaders) {
                currentHeaderBuffer.append(line);
                MimeHeader header = new MimeHeader();
                header.parse(currentHeaderBuffer);
                addHeader(header);
            }
        }
    }

    /**
     * Copies every character except c, so "\"abc\"" with '"' yields abc. With flag set, the input
     * comes back unchanged.
     */
    protected static String removeChar(String str, char c) {
        int count = str.length();
        StringBuffer buf = new StringBuffer(count);
        int i = 0;
        do {
            if (i >= count)
                break;
            if (flag)
                return str;
            char charAt = str.charAt(i);
            if (!flag) {
                if (charAt != c)
                    buf.append(charAt);
                i++;
            }
        } while (!flag);
        return buf.toString();
    }

    /**
     * The new header replaces the old strings[5] header object, so attributes added to the old
     * one, such as a boundary or charset, are gone unless the new text carries them.
     */
    public void setContentType(String aContentType)
            throws MimeException {
        synchronized (this) {
            contentType = aContentType;
        }
        MimeHeader header = new MimeHeader(strings[5], aContentType);
        addReplaceHeader(header);
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Returns the strings[3] header value, or null when no such header exists.
     */
    public String getContentTransferEncoding() {
        MimeHeader transferEncoding = getHeader(strings[3]);
        if (flag || transferEncoding != null && !flag)
            return transferEncoding.getValue();
        else
            return null;
    }

    /**
     * Encodes with the platform default charset and leaves the headers untouched.
     */
    public void setBody(String body) {
        synchronized (this) {
            setBody(body.getBytes());
        }
    }

    /**
     * changed is set before encoding, so a failed charset lookup still marks the message as
     * changed. Any unsupported charset is reported as a MimeException built from strings[14], the
     * name and strings[15].
     */
    public void setBody(String body, String charsetName)
            throws MimeException {
        synchronized (this) {
            changed = true;
            try {
                definedBody = body.getBytes(charsetName);
                messageBody = null;
            } catch (UnsupportedEncodingException exception) {
                throw new MimeException(new StringBuffer().append(strings[14]).append(charsetName).append(strings[15]).toString(), exception);
            }
            MimeHeader contentType = getHeader(strings[5]);
            // With no strings[5] header, one with default value strings[16] is created and later
            // stored through addReplaceHeader.
            if (!flag && contentType == null)
                contentType = new MimeHeader(strings[5], strings[16]);
            String tmpType = contentType.getValue().toLowerCase();
            // The charset attribute strings[17] is added only when the lowercased type starts with
            // strings[13].
            if (flag || tmpType.startsWith(strings[13])) {
                if (!flag && charsetName == null)
                    contentType.addAttribute(new MimeHeaderAttr(strings[17], strings[12]));
                else
                    contentType.addAttribute(new MimeHeaderAttr(strings[17], charsetName));
            }
            addReplaceHeader(contentType);
        }
    }

    /**
     * Stores the caller's array reference, not a copy, so later changes to that array show up in
     * the body.
     */
    public void setBody(byte body[]) {
        synchronized (this) {
            changed = true;
            definedBody = body;
            messageBody = null;
        }
    }

    /**
     * Reads the file in 1024-byte chunks into memory and then calls setBody(byte[]); the stream is
     * closed in finally on success and on failure.
     */
    public void setBody(File bodyFile)
            throws IOException {
        synchronized (this) {
            FileInputStream input = new FileInputStream(bodyFile);
            try {
                byte bytes[] = null;
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                bytes = new byte[1024];
                int read = 0;
                while ((read = input.read(bytes)) != -1) {
                    buffer.write(bytes, 0, read);
                    if (flag)
                        break;
                }
                setBody(buffer.toByteArray());
            } catch (IOException ioex) {
                throw ioex;
            } finally {
                input.close();
            }
        }
    }

    /**
     * Returns null when the header is absent.
     */
    public String getHeaderValue(String name) {
        MimeHeader h = getHeader(name);
        if (flag || h != null && !flag)
            return h.getValue();
        else
            return null;
    }

    /**
     * The lowercase key lookup is tried first. The fallback scans every key with equalsIgnoreCase,
     * which compares character by character and can match names whose toLowerCase form differs.
     * Either way, the result is the latest header stored under that name.
     */
    public MimeHeader getHeader(String name) {
        MimeHeader header = (MimeHeader) headerIndex.get(name.toLowerCase());
        if (!flag && header == null) {
            Enumeration keys = headerIndex.keys();
            do {
                if (!keys.hasMoreElements() || flag)
                    break;
                String key = (String) keys.nextElement();
                if (key.equalsIgnoreCase(name)) {
                    header = (MimeHeader) headerIndex.get(key);
                    if (flag)
                        return header;
                    break;
                }
            } while (true);
        }
        return header;
    }

    /**
     * Uses the strings[17] attribute of the strings[5] header as the charset, with strings[18] as
     * the default. An unsupported charset falls back to the platform default, and any other
     * failure gives "", so the result is not null while flag is false.
     */
    public String getBody()
            throws MimeException {
        String result = null;
        byte messageData[] = null;
        try {
            String charSet = null;
            MimeHeader contentType = getHeader(strings[5]);
            if (!flag && contentType != null || flag) {
                MimeHeaderAttr charsetAttr = contentType.getAttribute(strings[17]);
                if (!flag && charsetAttr != null || flag) {
                    charSet = charsetAttr.getValue();
                }
            }
            if (!flag && charSet == null)
                charSet = strings[18];
            messageData = getBodyData();
            if (messageData != null)
                result = new String(messageData, charSet);
        } catch (UnsupportedEncodingException uee) {
            result = new String(messageData);
        } catch (Exception e) {
        }
        if (!flag && result == null)
            result = "";
        return result;
    }

    /**
     * A parsed body is read as strings[8] text and decoded with the codec named by the strings[3]
     * header; without a codec, the stored bytes are returned. A caller-set body is returned as
     * stored, and failures are printed and yield null.
     */
    public byte[] getBodyData()
            throws MimeException {
        byte resultBytes[] = null;
        try {
            if (!flag && messageBody != null) {
                Codec dec = null;
                MimeHeader transferEncoding = getHeader(strings[3]);
                if (transferEncoding != null)
                    dec = CodecFactory.getCodec(transferEncoding.getValue());
                if (dec != null)
                    resultBytes = dec.decode((new String(messageBody, strings[8])).toCharArray());
                else
                    resultBytes = messageBody;
            } else {
                resultBytes = flag ? messageBody : definedBody;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBytes;
    }

    /**
     * No decoding is done: the parsed body is preferred, otherwise the caller-set body is
     * returned.
     */
    public byte[] getRawBodyData() {
        byte resultBytes[] = null;
        if (!flag && messageBody != null || flag) {
            resultBytes = messageBody;
        } else {
            resultBytes = definedBody;
        }
        return resultBytes;
    }

    /**
     * Returns null when the strings[5] header or its strings[4] attribute is missing. The value is
     * only trimmed; quote removal happens in parseMultipart.
     */
    public String getBoundary()
            throws MimeException {
        MimeHeader header = getHeader(strings[5]);
        if (!flag && header == null)
            return null;
        MimeHeaderAttr boundaryAttr = header.getAttribute(strings[4]);
        if (!flag && boundaryAttr == null) {
            return null;
        } else {
            return boundaryAttr.getValue().trim();
        }
    }

    /**
     * Math.random is in [0,1), so the result is the decimal text of a number below 1000, such as
     * "523.84...".
     */
    private String randomToken() {
        String randomStr = Double.toString(Math.random() * 1000D);
        return randomStr;
    }

    /**
     * Only when no boundary exists yet is one built from strings[1], the current millisecond count
     * and randomToken. An existing strings[5] header is reused only if its value starts with
     * strings[2] (a case-sensitive test here); otherwise a new strings[0] header replaces it.
     */
    public void addPart(MimeMessage part)
            throws MimeException {
        synchronized (this) {
            changed = true;
            parts.addElement(part);
            if (!flag) {
                if (getBoundary() == null) {
                    String boundary = new StringBuffer().append(new String(strings[1])).append(Long.toString(System.currentTimeMillis())).append("").append(randomToken()).toString();
                    MimeHeader contentType = getHeader(strings[5]);
                    MimeHeader tmpContentType = new MimeHeader(strings[5], strings[0]);
                    if (contentType != null && contentType.getValue().startsWith(strings[2]))
                        tmpContentType = contentType;
                    tmpContentType.addAttribute(new MimeHeaderAttr(strings[4], boundary));
                    addReplaceHeader(tmpContentType);
                    this.contentType = new String(strings[0]);
                }
                // The strings[3] header is removed on every call while flag is false, whether or
                // not a boundary was created.
                removeHeader(strings[3]);
            }
        }
    }

    public Enumeration getParts() {
        return parts.elements();
    }

    /**
     * Indices are zero-based; an out-of-range index makes Vector throw
     * ArrayIndexOutOfBoundsException. The boundary header is kept even when the last part goes.
     */
    public void removePart(int index) {
        synchronized (this) {
            changed = true;
            parts.removeElementAt(index);
        }
    }

    public void removeParts() {
        synchronized (this) {
            changed = true;
            parts.clear();
        }
    }

    /**
     * Duplicate names are appended to the list, and the index then points to the newest one.
     */
    public void addHeader(MimeHeader header) {
        synchronized (this) {
            changed = true;
            String teststr = header.name.toLowerCase();
            if (!flag) {
                if (teststr.equals(strings[11]))
                    contentType = header.value;
                headers.addElement(header);
                headerIndex.put(header.getName().toLowerCase(), header);
            }
        }
    }

    /**
     * Replaces the first header with the same name in place, keeping its position; any later
     * duplicates stay in the list. With no match, the header is appended through addHeader.
     */
    public void addReplaceHeader(MimeHeader header) {
        synchronized (this) {
            changed = true;
            // This local int hides the headerIndex field, which is why the map is reached through
            // this.headerIndex below.
            int headerIndex = indexOfHeader(header.name);
            if (flag || headerIndex != -1) {
                headers.set(headerIndex, header);
            } else {
                addHeader(header);
            }
            this.headerIndex.put(header.name.toLowerCase(), header);
        }
    }

    public void addReplaceHeader(String header, String value)
            throws MimeException {
        synchronized (this) {
            MimeHeader newHeader = new MimeHeader(header, value);
            addReplaceHeader(newHeader);
        }
    }

    /**
     * Returns the position of the first header whose name matches case-insensitively, or -1.
     */
    private int indexOfHeader(String headerName) {
        int headerIndex = -1;
        MimeHeader currentHeader;
        for (int i = 0; i < headers.size(); i++) {
            if (flag)
                break;
            currentHeader = (MimeHeader) headers.elementAt(i);
            if (!flag && currentHeader.name.toLowerCase().equals(headerName.toLowerCase())) {
                headerIndex = i;
                if (!flag)
                    break;
            }
        }

        return headerIndex;
    }

    public void addHeader(String name, String value)
            throws MimeException {
        MimeHeader header = new MimeHeader(name, value);
        addHeader(header);
    }

    /**
     * Does nothing unless the index holds the lowercased name. Matches are collected first and
     * removed afterwards, so removing them does not shift positions in the loop that finds them.
     */
    public void removeHeader(String name) {
        if (flag || headerIndex.containsKey(name.toLowerCase())) {
            changed = true;
            Vector headersToRemove = new Vector();
            for (int i = 0; i < headers.size(); i++) {
                if (flag)
                    break;
                MimeHeader header = (MimeHeader) headers.elementAt(i);
                if (!flag && header.getName().equalsIgnoreCase(name))
                    headersToRemove.add(header);
            }

            for (int i = 0; i < headersToRemove.size(); i++) {
                headers.remove(headersToRemove.elementAt(i));
                if (flag)
                    break;
            }
            headerIndex.remove(name.toLowerCase());
        }
    }

    /**
     * Enumerates the stored list itself, in insertion order.
     */
    public Enumeration getHeaders() {
        return headers.elements();
    }

    /**
     * Builds a new list of the headers whose names match case-insensitively, in their stored
     * order.
     */
    public Enumeration getHeaders(String name) {
        Vector retVector = new Vector();
        MimeHeader header = null;
        int i = 0;
        do {
            if (i >= headers.size())
                break;
            if (flag)
                return headers.elements();
            header = (MimeHeader) headers.elementAt(i);
            if (!flag && header.getName().equalsIgnoreCase(name))
                retVector.addElement(header);
            i++;
        } while (true);
        return retVector.elements();
    }

    /**
     * Zero-based; an out-of-range index throws from Vector.
     */
    public MimeMessage getPart(int index) {
        return (MimeMessage) parts.elementAt(index);
    }

    /**
     * Filled once at class load by the static block, before any instance exists; the code refers
     * to indices 0 to 19.
     */
    private static String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[20];
        for (int i = 0; i < encoded.length; i++)
            decoded[i] = decode(encoded[i]);
        strings = decoded;
    }

    // reverses the XOR scrambling of the string table
    private static String decode(String value) {
        // Each character is XORed with one of five keys picked by its position modulo 5; position
        // 7, for example, uses key 72. Applying it twice restores the input, and the result is
        // interned.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

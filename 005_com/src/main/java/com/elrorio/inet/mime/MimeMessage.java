/*
 * Models a MIME message as an ordered header list, a case-insensitive header index, a body and a
 * list of nested parts that are themselves MimeMessage objects. The byte-array constructor splits
 * raw input into a header block and a body, parses the headers into MimeHeader objects and then,
 * when the content-type value starts with the multipart prefix entry, cuts the body at the
 * boundary and parses each piece recursively as a part. Setters and part methods set the changed
 * flag, which makes getMessage rebuild bytes from headers, body and parts instead of returning the
 * original input. Every literal the code compares against or writes (header names passed to
 * getHeader, separators, charset names, exception texts) comes from the static strings table that
 * the initializer at the end fills.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.LicenseChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MimeMessage implements Serializable {
    
    /**
     * Body set through the setBody variants or setBodyAsFile, held unencoded; getMessage runs it
     * through the transfer-encoding codec when writing and prefers it over messageBody whenever it
     * is non-empty.
     */
    protected byte[] definedBody = null;
    /**
     * Body as read from parsed input, still in its transfer encoding; getBodyData decodes it on
     * demand, and every setter nulls it so that definedBody takes over.
     */
    protected byte[] messageBody = null;
    /**
     * Original input bytes, returned unchanged by getMessage as long as changed is false.
     */
    protected byte[] message = null;
    /**
     * Cached content-type value, kept in step by addHeader, setContentType and addPart rather than
     * read back from the header list.
     */
    protected String contentType = null;
    protected String characterEncoding = null;
    /**
     * headers keeps insertion order and duplicate names, while headerIndex maps each lower-cased
     * name to the header most recently added or replaced under it.
     */
    protected Vector headers = new Vector();
    protected Vector parts = new Vector();
    protected Hashtable headerIndex = new Hashtable();
    /**
     * Set by every mutating method; the parsing constructor resets it at the end so that a freshly
     * parsed message reproduces its input byte for byte.
     */
    protected boolean changed = false;
    private File bodyFile = null;

    /**
     * When true, the no-argument constructor returns before the license check; the byte-array
     * constructor never runs that check at all.
     */
    public static boolean disabled = false;

    /**
     * Shared by all instances and only stored and returned here.
     */
    private static Message[] stateMessages;

    public static Message[] getStateMessages() {
        return stateMessages;
    }

    public static void setStateMessages(Message[] messages) {
        stateMessages = messages;
    }
    
    // Constructors
    public MimeMessage() {
        // The checker is created even when disabled is set; only the isValid call is skipped, and
        // a failed check throws with the checker's log as the message.
        LicenseChecker checker = new LicenseChecker();
        if (disabled) return;

        if ( ! checker.isValid()) {
            throw new RuntimeException(checker.getLog());
        }
        // These replace the vectors the field initializers already created, and are only reached
        // after a passing check.
        headers = new Vector();
        parts = new Vector();
    }
    
    /**
     * Does not chain to the no-argument constructor, so parsing works without the license check.
     */
    public MimeMessage(byte[] message) throws MimeException {
        this.message = message;
        
        try {
            ByteBuffer m = new ByteBuffer(message);
            
            // Read the message and its parts
            ByteBuffer bodyBuffer = null;
            ByteBuffer headerBuffer = new ByteBuffer();
            bodyBuffer = new ByteBuffer();
            
            // Read header
            int ix = 0;
            
            // The header block is everything before the match, and the body starts four bytes
            // after the match's start, so the skip is fixed at four bytes whatever the entry's
            // length.
            int headerbody = m.indexOf(strings[13].getBytes());
            
            if (headerbody != -1) {
                headerBuffer.append(m.getBuffer(0, headerbody));
                bodyBuffer.append(m.getBuffer(headerbody + 4));
            } else {
                // no separator found: split the message line by line into header and body
                ByteBufferTokenizer headersEnum = new ByteBufferTokenizer(m, strings[7].getBytes(), true, false);
                ByteBuffer line;
                boolean firstLine = false;
                ix = 0;
                while (headersEnum.hasMoreElements()) {
                    line = (ByteBuffer) headersEnum.nextElement();
                    ix++;
                    if (!firstLine && (line.indexOf((byte) ' ') == 0 || line.indexOf((byte) '\t') == 0)) {
                        headerBuffer.append(line);
                        headerBuffer.append(strings[7].getBytes());
                    } else if (!firstLine && line.indexOf((byte) ':') != -1) {
                        headerBuffer.append(line);
                        headerBuffer.append(strings[7].getBytes());
                    } else {
                        firstLine = true;
                        bodyBuffer.append(line);
                        bodyBuffer.append(strings[7].getBytes());
                    }
                
                }
            }
            // Headers must be parsed first, because parseMultipartBody looks up the content-type
            // header to decide whether to split the body.
            parseHeaders(headerBuffer);
            parseMultipartBody(bodyBuffer);
        } catch (Exception ex) {
            changed = false;
        } finally {
            changed = false;
        }
    }
    
    // Body methods
    public byte[] getMessage() throws MimeException {
        // Rebuilds only when there is no original input or something was modified; the rebuilt
        // bytes are not stored, so every call rebuilds again.
        if (message == null || changed) {
            try {
                // Create message.
                
                ByteBuffer b = new ByteBuffer();
                // Write headers
                for (int i = 0; i < headers.size(); i++) {
                    // Each header is written through its toString followed by the strings[7]
                    // separator, encoded with the strings[3] charset.
                    b.append(((MimeHeader) headers.elementAt(i)).toString(), strings[3]);
                    b.append(strings[7], strings[3]);
                }
                
                // A non-empty definedBody wins over messageBody; an extra separator ends the
                // header block before the body.
                if (definedBody != null && definedBody.length > 0) {
                    b.append(strings[7], strings[3]);
                    
                    // Write body
                    Codec codec = CodecFactory.getCodec(getContentTransferEncoding());
                    if (codec == null) {
                        b.append(definedBody);
                    } else {
                        char[] enc = codec.encode(definedBody);
                        // A newline goes before every 64th character except the first, so 130
                        // encoded characters become lines of 64, 64 and 2.
                        if (codec instanceof Uuencode) {
                            // uuencoded data is broken into lines of 64 characters
                            for (int i = 0; i < enc.length; i++) {
                                if (i % 64 == 0 && i > 0) b.append('\n');
                                b.append(enc[i]);
                            }
                        } else {
                            b.append(new String(enc), strings[3]);
                        }
                    }
                    // One separator closes the body when parts follow; inside this branch
                    // definedBody is never null, so the first part gets a second separator too.
                    if (parts.size() > 0) {
                        b.append(strings[7], strings[3]);
                    }
                    for (int i = 0; i < parts.size(); i++) {
                        if (i != 0) {
                            b.append(strings[7], strings[3]);
                        } else {
                            if (definedBody != null) {
                                b.append(strings[7], strings[3]);
                            }
                        }
                        // Each part is introduced by the strings[6] entry, the boundary and a
                        // separator, then the part's own getMessage output, which is its original
                        // bytes if that part is unchanged.
                        b.append(strings[6], strings[3]);
                        b.append(getBoundary(), strings[3]);
                        b.append(strings[7], strings[3]);
                        b.append(((MimeMessage) parts.elementAt(i)).getMessage());
                    }
                } else {
                    // Without a defined body the parsed messageBody is written verbatim, still in
                    // its transfer encoding, so no codec is applied here.
                    b.append(strings[7], strings[3]);
                    if (messageBody != null && messageBody.length > 0) {
                        b.append(messageBody);
                        if (parts.size() > 0) {
                            b.append(strings[7], strings[3]);
                        }
                    }
                    // write out the parts
                    for (int i = 0; i < parts.size(); i++) {
                        if (i != 0) {
                            b.append(strings[7], strings[3]);
                        }
                        b.append(strings[6], strings[3]);
                        b.append(getBoundary(), strings[3]);
                        b.append(strings[7], strings[3]);
                        b.append(((MimeMessage) parts.elementAt(i)).getMessage());
                    }
                }
                // The closing boundary is the boundary wrapped in strings[6] entries on both
                // sides, framed by separators.
                if (parts.size() > 0) {
                    // Final boundary
                    b.append(strings[7], strings[3]);
                    b.append(strings[6], strings[3]);
                    b.append(getBoundary(), strings[3]);
                    b.append(strings[6], strings[3]);
                    b.append(strings[7], strings[3]);
                }
                return b.toByteArray();
            } catch (UnsupportedEncodingException ex) {
                // Only an unknown charset is turned into a MimeException; other runtime failures
                // propagate.
                throw new MimeException(strings[10], ex);
            }
        }
        return message;
    }
    
    /**
     * Without a content-type header, or with a value not starting with the multipart prefix entry
     * (compared lower-cased), the whole buffer becomes messageBody.
     */
    private void parseMultipartBody(ByteBuffer buffer) throws UnsupportedEncodingException, MimeException {
        MimeHeader contentType = getHeader(strings[0]);
        if (contentType == null) {
            messageBody = buffer.toByteArray();
        } else if (contentType.getValue().toLowerCase().startsWith(strings[9])) {
            MimeHeaderAttr boundary = contentType.getAttribute(strings[1]);
            if (boundary == null) {
                // we have no boundaries
                messageBody = buffer.toByteArray();
                return;
                
            }
            boundary = contentType.getAttribute(strings[1]);
            // Quotes are stripped after trimming, so a boundary attribute of "abc" in quotes
            // yields abc inside the separator.
            String separator = strings[8] + removeChar(boundary.value.trim(), '"') + strings[7];
            
            // Is there an ending boundary?
            int boundaryLoc = buffer.indexOf(strings[8] + removeChar(boundary.value.trim(), '"') + strings[6], strings[3]);
            if (boundaryLoc == -1) {
                boundaryLoc = buffer.indexOf(strings[6] + removeChar(boundary.value.trim(), '"') + strings[6], strings[3]);
            }
            if (boundaryLoc == -1) { // still no ending boundary
                buffer = buffer.getBuffer(0);
            } else {
                buffer = buffer.getBuffer(0, boundaryLoc);
                
            }
            // A buffer that starts with the strings[6] entry gets a strings[7] entry prepended,
            // and the tokenizer then works on that copy.
            if (buffer.startsWith(strings[6], strings[3])) {
                ByteBuffer nbuf = new ByteBuffer();
                nbuf.append(strings[7], strings[3]);
                nbuf.append(buffer);
                buffer = nbuf;
            }
            
            ByteBufferTokenizer msgEnum = new ByteBufferTokenizer(buffer, separator.getBytes(strings[3]),
                    true, false);
            // The first token is always stored as messageBody; each later token is parsed by the
            // byte-array constructor and added with addPart.
            boolean firstPart = true;
            while (msgEnum.hasMoreElements()) {
                ByteBuffer msg;
                if (firstPart) {
                    // the text before the first boundary becomes the body
                    messageBody = msgEnum.nextToken().toByteArray();
                    firstPart = false;
                } else {
                    msg = (ByteBuffer) msgEnum.nextToken();
                    // addPart also removes this message's transfer-encoding header, so a parsed
                    // multipart message loses that header and its rebuilt output omits it.
                    addPart(new MimeMessage(msg.toByteArray()));
                }
            }
        } else {
            messageBody = buffer.toByteArray();
            return;
        }
    }
    
    /**
     * Lines are split on CRLF; a line starting with space or tab is folded into the header being
     * built, and each finished header is parsed and added.
     */
    private void parseHeaders(ByteBuffer buffer) throws UnsupportedEncodingException, MimeException {
        byte[] delim = { '\r', '\n' };
        ByteBufferTokenizer msgEnum = new ByteBufferTokenizer(buffer, delim, true);
        
        ByteBuffer msg = msgEnum.nextToken();
        boolean hasmore = msgEnum.hasMoreElements();
        ByteBuffer tmp = new ByteBuffer();
        // With only one token the whole buffer is parsed as one header and added only if isValid
        // holds; the multi-line path below adds headers without that check.
        if (!hasmore) { // a single line: parse the whole buffer as one header
            MimeHeader header = new MimeHeader();
            header.parse(buffer);
            if (header.isValid()) {
                addHeader(header);
            }
        }
        while (msgEnum.hasMoreElements()) {
            tmp.append(msg);
            msg = msgEnum.nextToken();
            boolean emptyLine = false;
            // Append header lines that start with a whitespace to the current header
            while (msg.startsWith(" ", strings[3]) || msg.startsWith("\t", strings[3])) {
                // Only the first whitespace byte is dropped and nothing is inserted, so "X: a"
                // followed by "\tb" becomes "X: ab".
                tmp.append(msg.getBuffer(1));
                hasmore = msgEnum.hasMoreElements();
                if (!hasmore) {
                    // the last line was a continuation line and is already written
                    emptyLine = true;
                    break;
                }
                msg = msgEnum.nextToken();
            }
            // Blank accumulations are skipped, so empty lines produce no header.
            if (tmp.toString().trim().length() > 0) {
                MimeHeader header = new MimeHeader();
                header.parse(tmp);
                addHeader(header);
            }
            tmp = new ByteBuffer();
            
            hasmore = msgEnum.hasMoreElements();
            // The last token was read but not yet written unless it was a continuation line, so it
            // is parsed here as its own header.
            if (!hasmore && ! emptyLine) {
                // write out the last line
                tmp.append(msg);
                MimeHeader header = new MimeHeader();
                header.parse(tmp);
                addHeader(header);
            }
        }
    }
    
    /**
     * Copies every character except c; removeChar of "a\"b\"", with c the double quote, returns
     * ab.
     */
    protected static String removeChar(String s, char c) {
        int l = s.length();
        StringBuffer b = new StringBuffer(l);
        for (int i = 0; i < l; i++) {
            char ch = s.charAt(i);
            if (ch != c) {
                b.append(ch);
            }
        }
        return (b.toString());
    }
    
    // Header methods
    public void setContentType(String contentType) throws MimeException {
        synchronized (this) {
            this.contentType = contentType;
        }
        addReplaceHeader(new MimeHeader(strings[0], contentType));
    }
    
    public String getContentType() {
        return contentType;
    }
    
    /**
     * Returns null when the transfer-encoding header is absent.
     */
    public String getContentTransferEncoding() {
        MimeHeader encHeader = getHeader(strings[4]);
        if (encHeader == null) {
            return (null);
        } else {
            return (encHeader.getValue());
        }
    }
    
    /**
     * Only the file reference is stored; definedBody becomes the bytes of the strings[2] entry,
     * and that is what getMessage writes, not the file's content.
     */
    public void setBodyAsFile(File file) {
        changed = true;
        bodyFile = file;
        definedBody = strings[2].getBytes();
        messageBody = null;
    }
    
    public File getBodyAsFile() {
        return (bodyFile);
    }
    
    // Body methods
    public void setBody(String message) {
        synchronized (this) {
            this.setBody(message.getBytes());
        }
    }
    
    /**
     * Encodes with enc, wrapping an unknown charset in a MimeException; if no content-type header
     * exists one is made with the strings[17] default value, and when the lower-cased value starts
     * with the strings[15] entry a charset attribute with enc is added before the header is
     * stored.
     */
    public void setBody(String message, String enc) throws MimeException {
        synchronized (this) {
            changed = true;
            try {
                definedBody = message.getBytes(enc);
            } catch (UnsupportedEncodingException ex) {
                throw new MimeException(strings[14] + enc + strings[18], ex);
            }
            messageBody = null;
            
            MimeHeader content = getHeader(strings[0]);
            if (content == null) {
                content = new MimeHeader(strings[0], strings[17]);
            }
            String ct = content.getValue().toLowerCase();
            
            if (ct.startsWith(strings[15])) {
                if (enc == null) {
                    enc = strings[3];
                }
                content.addAttribute(new MimeHeaderAttr(strings[16], enc));
            }
            addReplaceHeader(content);
        }
    }
    
    /**
     * Stores the caller's array reference and clears the parsed body so that definedBody is the
     * one written and returned.
     */
    public void setBody(byte[] message) {
        synchronized (this) {
            changed = true;
            definedBody = message;
            messageBody = null;
        }
    }
    
    /**
     * Reads the whole file into memory in 1024-byte chunks and hands the result to
     * setBody(byte[]); the stream is closed in finally even when reading fails.
     */
    public void setBody(File file) throws IOException {
        synchronized (this) {
            FileInputStream fis = new FileInputStream(file);
            try {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] fileBuf = new byte[1024];
                    int rdLen = 0;
                    while ((rdLen = fis.read(fileBuf)) != -1) {
                        baos.write(fileBuf, 0, rdLen);
                    }
                    setBody(baos.toByteArray());
                } catch (IOException ex) {
                    throw ex;
                }
            } finally {
                fis.close();
            }
        }
    }

    /**
     * Null when no header of that name exists.
     */
    public String getHeaderValue(String name) {
        MimeHeader header = getHeader(name);
        if (header == null) {
            return (null);
        } else {
            return (header.getValue());
        }
    }

    /**
     * Index keys are stored lower-cased, so the direct lookup normally hits; the fallback scans
     * the keys comparing without case. Returns the header most recently indexed under the name, or
     * null.
     */
    public MimeHeader getHeader(String name) {
        MimeHeader header = (MimeHeader) headerIndex.get(name.toLowerCase());
        if (header == null) {
            Enumeration iter = headerIndex.keys();
            while (iter.hasMoreElements()) {
                String key = (String) iter.nextElement();
                if (key.equalsIgnoreCase(name)) {
                    header = (MimeHeader) headerIndex.get(key);
                    if (header != null) {
                        break;
                    }
                }
            }
        }
        return header;
    }
    
    /**
     * Decodes with the content-type charset attribute or the strings[19] default; an unknown
     * charset falls back to the platform default, and any other failure or missing data yields an
     * empty string rather than an exception.
     */
    public String getBody() throws MimeException {
        String body = null;
        byte[] msg = null;
        try { // on an error an empty string is returned
            String enc = null;
            MimeHeader content = getHeader(strings[0]);
            if (content != null) {
                MimeHeaderAttr charset = content.getAttribute(strings[16]);
                if (charset != null) {
                    enc = charset.getValue();
                }
            }
            if (enc == null) {
                enc = strings[19];
            }
            msg = getBodyData();
            if (msg != null) {
                body = new String(msg, enc);
            }
        } catch (UnsupportedEncodingException ex) {
            body = new String(msg);
        } catch (Exception ex) {
            // the MimeMessage is invalid; an empty string is returned
        }
        if (body == null) {
            body = "";
        }
        return (body);
    }
    
    /**
     * A parsed body is decoded with the codec for its transfer-encoding header, after reading its
     * bytes as strings[3] characters; a defined body is returned as set, since it was never
     * encoded. Errors are printed and null is returned.
     */
    public byte[] getBodyData() throws MimeException {
        try {
            byte[] msg = null;

            if (messageBody != null) {
                Codec codec = null;
                MimeHeader encHeader = getHeader(strings[4]);

                if (encHeader != null) {
                    codec = CodecFactory.getCodec(encHeader.getValue());
                }

                if (codec != null) {
                    return codec.decode(new String(messageBody, strings[3]).toCharArray());
                } else {
                    return messageBody;
                }
            } else {
                msg = definedBody;
            }
            return (msg);
        } catch (UnsupportedEncodingException ex1) {
            ex1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Unlike getBodyData, nothing is decoded; the parsed body is preferred over the defined one.
     */
    public byte[] getRawBodyData() {
        if (messageBody != null) {
            return (messageBody);
        } else {
            return (definedBody);
        }
    }
    
    /**
     * Returns the trimmed boundary attribute or null; quotes are kept here, unlike in
     * parseMultipartBody.
     */
    public String getBoundary() throws MimeException {
        MimeHeader content = getHeader(strings[0]);
        if (content == null) {
            return (null);
        }
        
        MimeHeaderAttr boundary = content.getAttribute(strings[1]);
        if (boundary == null) {
            return (null);
        } else {
            return (boundary.getValue().trim());
        }
    }
    
    /**
     * Text of a double in the range 0 to under 1000, such as 523.87.
     */
    private String randomSuffix() {
        return Double.toString((Math.random() * 1000));
    }
    
    // Part methods
    public void addPart(MimeMessage part) throws MimeException {
        synchronized (this) {
            changed = true;
            parts.addElement(part);
            
            if (getBoundary() == null) {
                String boundary = strings[12] + Long.toString(System.currentTimeMillis()) +
                        "" + randomSuffix();
                MimeHeader content = getHeader(strings[0]);
                MimeHeader newContent = new MimeHeader(strings[0],
                        strings[11]);
                
                if (content == null) {
                    // use the new content header
                } else if (content.getValue().startsWith(strings[9])) {
                    // use the old content header
                    newContent = content;
                }
                newContent.addAttribute(new MimeHeaderAttr(strings[1],
                        boundary));
                addReplaceHeader(newContent);
                this.contentType = new String(strings[11]);
            }
            removeHeader(strings[4]);
        }
    }
    
    /**
     * Enumerates the live vector, so parts added or removed during iteration show through.
     */
    public Enumeration getParts() {
        
        return (parts.elements());
    }
    
    /**
     * An index out of range throws from Vector.
     */
    public void removePart(int index) {
        synchronized (this) {
            changed = true;
            parts.removeElementAt(index);
        }
    }

    /**
     * Does not set changed, so an unmodified parsed message still returns its original bytes,
     * parts included.
     */
    public void removeParts() {
        synchronized (this) {
            this.parts.clear();
        }
    }
    
    // Header methods
    public void addHeader(MimeHeader header) {
        synchronized (this) {
            changed = true;
            String name = header.name.toLowerCase();
            if (name.equals(strings[5])) {
                contentType = header.value;
            }
            headers.addElement(header);
            headerIndex.put(header.getName().toLowerCase(), header);
        }
    }
    
    /**
     * Replaces only the first header with the same name ignoring case; later duplicates stay in
     * the list, and the index is pointed at the new header.
     */
    public void addReplaceHeader(MimeHeader header) {
        synchronized (this) {
            changed = true;
            int i = indexOfHeader(header.name);
            if (i != -1) {
                headers.set(i, header);
            } else {
                addHeader(header);
            }
            headerIndex.put(header.name.toLowerCase(), header);
        }
    }
    
    public void addReplaceHeader(String name, String value) throws MimeException {
        synchronized (this) {
            addReplaceHeader(new MimeHeader(name, value));
        }
    }
    
    /**
     * Position of the first header whose name matches ignoring case, or -1.
     */
    private int indexOfHeader(String name) {
        int location = -1;
        for (int i = 0; i < headers.size(); i++) {
            MimeHeader tempHeader = (MimeHeader) headers.elementAt(i);
            if (tempHeader.name.toLowerCase().equals(name.toLowerCase())) {
                location = i;
                break;
            }
        }
        
        return (location);
    }
    
    public void addHeader(String name, String value) throws MimeException {
        addHeader(new MimeHeader(name, value));
    }
    
    /**
     * Acts only when the name is indexed, then removes every header with that name; two passes
     * avoid changing the vector while scanning it.
     */
    public void removeHeader(String name) {
        if (headerIndex.containsKey(name.toLowerCase())) {
            changed = true;
            Vector buffer = new Vector();
            for (int i = 0; i < headers.size(); i++) {
                MimeHeader header = (MimeHeader) headers.elementAt(i);
                if (header.getName().equalsIgnoreCase(name)) {
                    buffer.add(header);
                }
            }
            for (int i = 0; i < buffer.size(); i++) {
                headers.remove(buffer.elementAt(i));
            }
            headerIndex.remove(name.toLowerCase());
        }
    }
    
    public Enumeration getHeaders() {
        return (headers.elements());
    }
    
    /**
     * Builds a fresh vector, so the result is a snapshot of matching headers in list order.
     */
    public Enumeration getHeaders(String name) {
        Vector header = new Vector();
        for (int i = 0; i < headers.size(); i++) {
            if (((MimeHeader) headers.elementAt(i)).getName()
                    .equalsIgnoreCase(name)) {
                header.addElement((MimeHeader) headers.elementAt(i));
            }
        }
        return (header.elements());
    }
    
    /**
     * An index out of range throws from Vector.
     */
    public MimeMessage getPart(int index) {
        return ((MimeMessage) parts.elementAt(index));
    }

    /**
     * Twenty entries, filled once by the static initializer below and indexed by position
     * throughout the class.
     */
    private static final String[] strings = new String[20];

    static {
        // A state loop fills the table one slot per pass: each pass XORs the current string's
        // characters with a key that repeats every five positions, interns the result and stores
        // it. State starts at -1, which hits the default case for slot 0; case n fills slot n+1,
        // and case 18 fills slot 19 and leaves the labelled loop.
        String string = "";
        int state = -1;

        decode:
        while (true) {
            char[] arr = string.toCharArray();
            for (int i = 0; i < arr.length; i++)
                arr[i] = (char) (arr[i] ^ (switch (i % 5) {
                    case 0 -> 0xa;
                    case 1 -> 0x33;
                    case 2 -> 0x16;
                    case 3 -> 0x51;
                    default -> 0x69;
                }));
            String intern = new String(arr).intern();
            switch (state) {
                default -> {
                    strings[0] = intern;
                    string = "";
                    state = 0;
                }
                case 0 -> {
                    strings[1] = intern;
                    string = "";
                    state = 1;
                }
                case 1 -> {
                    strings[2] = intern;
                    string = "";
                    state = 2;
                }
                case 2 -> {
                    strings[3] = intern;
                    string = "";
                    state = 3;
                }
                case 3 -> {
                    strings[4] = intern;
                    string = "";
                    state = 4;
                }
                case 4 -> {
                    strings[5] = intern;
                    string = "";
                    state = 5;
                }
                case 5 -> {
                    strings[6] = intern;
                    string = "";
                    state = 6;
                }
                case 6 -> {
                    strings[7] = intern;
                    string = "";
                    state = 7;
                }
                case 7 -> {
                    strings[8] = intern;
                    string = "";
                    state = 8;
                }
                case 8 -> {
                    strings[9] = intern;
                    string = "";
                    state = 9;
                }
                case 9 -> {
                    strings[10] = intern;
                    string = "";
                    state = 10;
                }
                case 10 -> {
                    strings[11] = intern;
                    string = "";
                    state = 11;
                }
                case 11 -> {
                    strings[12] = intern;
                    string = "";
                    state = 12;
                }
                case 12 -> {
                    strings[13] = intern;
                    string = "";
                    state = 13;
                }
                case 13 -> {
                    strings[14] = intern;
                    string = "";
                    state = 14;
                }
                case 14 -> {
                    strings[15] = intern;
                    string = "";
                    state = 15;
                }
                case 15 -> {
                    strings[16] = intern;
                    string = "";
                    state = 16;
                }
                case 16 -> {
                    strings[17] = intern;
                    string = "";
                    state = 17;
                }
                case 17 -> {
                    strings[18] = intern;
                    string = "";
                    state = 18;
                }
                case 18 -> {
                    strings[19] = intern;
                    break decode;
                }
            }
        }
    }
}

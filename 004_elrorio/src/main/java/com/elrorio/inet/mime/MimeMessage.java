/*
 * Holds a MIME message as an ordered list of MimeHeader objects, a body and a list of nested
 * MimeMessage parts, and converts between that model and raw bytes. The byte-array constructor
 * splits raw input into a header block and a body, parses the headers, and cuts a body whose
 * content type starts with constants[5] and carries a boundary attribute into parts, each parsed
 * recursively as its own MimeMessage. getMessage goes the other way, writing the headers, the body
 * and each part between boundary lines. Mutators set the changed flag so that getMessage rebuilds
 * the bytes instead of returning the raw input the object was built from. The headers list keeps
 * headers in insertion order, while headerIndex maps a lowercased name to the header last stored
 * under it.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteTokenizer;
import com.elrorio.util.Validator;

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
 * This class represents MIME message object.
 */
public class MimeMessage implements MimeConstants, Serializable {

    /**
     * Body set through setBody or setBodyAsFile, kept unencoded; getMessage encodes it with the
     * transfer-encoding codec when writing, and setting it clears messageBody.
     */
    protected byte[] definedBody;

    /**
     * Body exactly as it appeared in parsed input (the preamble for a multipart body), still in
     * its transfer encoding; getBodyData decodes it and getMessage writes it as is.
     */
    protected byte[] messageBody;

    /**
     * Raw bytes the object was parsed from; getMessage returns them directly while changed is
     * false.
     */
    protected byte[] message;

    protected String contentType;

    protected String characterEncoding;

    /**
     * Every added header in insertion order, duplicates included; getMessage writes them in this
     * order.
     */
    protected Vector headers;

    protected Vector parts;

    /**
     * Lowercased header name to header; a later addHeader with the same name overwrites the entry,
     * so lookups see the newest one.
     */
    protected Hashtable headerIndex;

    /**
     * Set by every mutator except removeParts; tells getMessage that the cached raw bytes no
     * longer match the model.
     */
    protected boolean changed;

    /**
     * File handed to setBodyAsFile; it is only stored and returned, never read here.
     */
    private File bodyFile;

    public MimeMessage()
    {
        definedBody = null;
        messageBody = null;
        message = null;
        contentType = null;
        characterEncoding = null;
        headers = new Vector();
        parts = new Vector();
        headerIndex = new Hashtable();
        changed = false;
        bodyFile = null;
        // Construction fails with a RuntimeException carrying the validator's message when
        // Validator reports itself not valid.
        Validator check = new Validator();
        if (!check.isValid())
        {
            throw new RuntimeException(check.getMessage());
        }
        else
        {
            headers = new Vector();
            parts = new Vector();
            return;
        }
    }

    /**
     * Parses raw bytes: the header/body split is found first, then parseHeaders fills the header
     * list and parseBody fills the body and parts.
     */
    public MimeMessage(byte rawMessage[]) throws MimeException
    {
        definedBody = null;
        messageBody = null;
        message = null;
        contentType = null;
        characterEncoding = null;
        headers = new Vector();
        parts = new Vector();
        headerIndex = new Hashtable();
        changed = false;
        bodyFile = null;
        message = rawMessage;
        try
        {
            ByteBuffer byteMsg = new ByteBuffer(rawMessage);
            ByteBuffer headersBuf = null;
            ByteBuffer bodyBuffer = null;
            headersBuf = new ByteBuffer();
            bodyBuffer = new ByteBuffer();
            // When constants[13] occurs, everything before it is the header block and the body
            // starts four bytes past the match position.
            int bodyPos = byteMsg.indexOf(constants[13].getBytes());
            if (bodyPos != -1)
            {
                headersBuf.append(byteMsg.getBuffer(0, bodyPos));
                bodyBuffer.append(byteMsg.getBuffer(bodyPos + 4));
            }
            else
            {
                // Without constants[13], the input is split into lines on constants[3], and each
                // line is re-terminated with constants[3] in whichever buffer it goes to.
                ByteTokenizer it = new ByteTokenizer(byteMsg, constants[3].getBytes(), true, false);
                boolean headersParsed = false;
                int lineIndex = 0;
                while (it.hasMoreElements())
                {
                    ByteBuffer thisLine = (ByteBuffer) it.nextElement();
                    // Bytes 32, 9 and 58 are ASCII space, tab and colon. A line counts as header
                    // while it starts with space or tab or contains a colon, but only until the
                    // first other line; after that, every line goes to the body even if it has a
                    // colon.
                    if (!headersParsed && (thisLine.indexOf((byte) 32) == 0 || thisLine.indexOf((byte) 9) == 0))
                    {
                        // folded header line
                        headersBuf.append(thisLine);
                        headersBuf.append(constants[3].getBytes());
                    } else if (!headersParsed && thisLine.indexOf((byte) 58) != -1)
                    {
                        headersBuf.append(thisLine);
                        headersBuf.append(constants[3].getBytes());
                    } else
                    {
                        // the first line that is no header starts the body
                        headersParsed = true;
                        bodyBuffer.append(thisLine);
                        bodyBuffer.append(constants[3].getBytes());
                    }
                    lineIndex++;
                }
            }
            // Headers must be parsed before the body, because parseBody reads the content-type
            // header and its boundary attribute.
            parseHeaders(headersBuf);
            parseBody(bodyBuffer);
        }
        catch (Exception ioa)
        {
            return;
        }
        finally
        {
            // Parsing calls addHeader and addPart, which set changed; resetting it here lets
            // getMessage return the input bytes untouched.
            changed = false;
        }
    }

    /**
     * Serializes the message, recursing into parts, and returns the cached input bytes when
     * nothing has changed since parsing.
     */
    public byte[] getMessage() throws MimeException
    {
        if (message != null && !changed)
        {
            return message;
        }
        try
        {
            ByteBuffer buffer = new ByteBuffer();
            // An explicitly set body takes precedence; otherwise the parsed messageBody (possibly
            // empty) is written.
            boolean bodyDefined = definedBody != null && definedBody.length > 0;
            for (int ix = 0; ix < headers.size(); ix++)
            {
                // Each header is written via toString in charset constants[2] and ended by
                // constants[3]; the separator after the loop marks where the body begins.
                buffer.append(((MimeHeader) headers.elementAt(ix)).toString(), constants[2]);
                buffer.append(constants[3], constants[2]);
            }

            if (bodyDefined)
            {
                buffer.append(constants[3], constants[2]);
                // The codec is picked from the current transfer-encoding header value; with no
                // matching codec the body bytes are copied unchanged.
                Codec e = CodecFactory.getCodec(getContentTransferEncoding());
                if (e == null)
                {
                    buffer.append(definedBody);
                } else
                {
                    char encodedBody[] = e.encode(definedBody);
                    boolean b = false;
                    // Uuencode output is written character by character with a line feed before
                    // every 64th character after the first; 130 encoded characters give lines of
                    // 64, 64 and 2.
                    if (e instanceof Uuencode)
                    {
                        b = true;
                    }
                    if (!b)
                    {
                        buffer.append(new String(encodedBody), constants[2]);
                    } else
                    {
                        for (int ix = 0; ix < encodedBody.length; ix++)
                        {
                            if (ix % 64 == 0 && ix > 0)
                            {
                                buffer.append('\n');
                            }
                            buffer.append(encodedBody[ix]);
                        }

                    }
                }
                // A separator after a set body is only needed when parts follow it.
                if (parts.size() > 0)
                {
                    buffer.append(constants[3], constants[2]);
                }
            } else
            {
                // In the parsed-body branch the header separator is written even when messageBody
                // is empty.
                buffer.append(constants[3], constants[2]);
                if (messageBody != null && messageBody.length > 0)
                {
                    buffer.append(messageBody);
                    if (parts.size() > 0)
                    {
                        buffer.append(constants[3], constants[2]);
                    }
                }
            }
            // Each part is preceded by constants[1], the boundary and constants[3], then the
            // part's own getMessage output.
            for (int ix = 0; ix < parts.size(); ix++)
            {
                // a body set through setBody is followed by an extra line break before the first part
                if (ix != 0 || bodyDefined)
                {
                    buffer.append(constants[3], constants[2]);
                }
                buffer.append(constants[1], constants[2]);
                buffer.append(getBoundary(), constants[2]);
                buffer.append(constants[3], constants[2]);
                buffer.append(((MimeMessage) parts.elementAt(ix)).getMessage());
            }

            // After the last part a closing line follows: constants[1], boundary, constants[1],
            // between two constants[3]; with two parts, three boundary lines are written in all.
            int e = parts.size();
            if (e > 0)
            {
                buffer.append(constants[3], constants[2]);
                buffer.append(constants[1], constants[2]);
                buffer.append(getBoundary(), constants[2]);
                buffer.append(constants[1], constants[2]);
                buffer.append(constants[3], constants[2]);
            }
            return buffer.toByteArray();
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new MimeException(constants[4], uee);
        }
    }

    /**
     * Splits a multipart body into preamble and parts; any other body, or a multipart type without
     * a boundary attribute, is stored whole as messageBody.
     */
    private void parseBody(ByteBuffer buff) throws UnsupportedEncodingException, MimeException
    {
        MimeHeader contentTypeH = getHeader(constants[0]);
        if (contentTypeH == null)
        {
            messageBody = buff.toByteArray();
            return;
        }
        // The content-type value is lowercased before the prefix test, so the header's letter case
        // does not matter.
        if (!contentTypeH.getValue().toLowerCase().startsWith(constants[5]))
        {
            messageBody = buff.toByteArray();
            return;
        }
        MimeHeaderAttr boundaryH = contentTypeH.getAttribute(constants[8]);
        if (boundaryH == null)
        {
            messageBody = buff.toByteArray();
            return;
        }
        // Boundary values are trimmed and every double quote is removed, so a quoted and an
        // unquoted boundary give the same delimiter.
        String boundaryStart = constants[20] + removeChar(boundaryH.value.trim(), '"') + constants[3];
        // Locates the closing delimiter; only content before it is split, so an epilogue after it
        // is dropped.
        int position = buff.indexOf(constants[20] + removeChar(boundaryH.value.trim(), '"') + constants[1], constants[2]);
        if (position == -1)
        {
            // Second form of the closing delimiter, tried only when the first is not found; if
            // neither occurs, the whole body is split.
            position = buff.indexOf(constants[1] + removeChar(boundaryH.value.trim(), '"') + constants[1], constants[2]);
        }
        ByteBuffer multiBuff = null;
        multiBuff = position != -1 ? buff.getBuffer(0, position) : buff.getBuffer(0);
        // Content that begins with constants[1] gets constants[3] placed ahead of it before
        // tokenizing.
        if (multiBuff.startsWith(constants[1], constants[2]))
        {
            ByteBuffer b = new ByteBuffer();
            b.append(constants[3], constants[2]);
            b.append(multiBuff);
            multiBuff = b;
        }
        // The tokenizer splits on boundaryStart; the tokens themselves do not contain the
        // delimiter.
        ByteTokenizer it = new ByteTokenizer(multiBuff, boundaryStart.getBytes(constants[2]), true, false);
        ByteBuffer preamble = null;
        if (it.hasMoreElements())
        {
            // Only the first token, the text before the first delimiter, is kept as messageBody.
            preamble = it.nextToken();
            messageBody = preamble.toByteArray();
        }
        while (it.hasMoreElements())
        {
            ByteBuffer partBuff = null;
            partBuff = it.nextToken();
            // Each remaining token becomes a nested MimeMessage through the byte-array
            // constructor. addPart finds the boundary already set, so it adds no new one, but it
            // still removes the constants[7] header from this message.
            MimeMessage subMessage = new MimeMessage(partBuff.toByteArray());
            addPart(subMessage);
        }
    }

    /**
     * Turns the header block into MimeHeader objects, joining folded lines. For lines "A: 1", "
     * x", "B: 2", "A: 1" and "x" are joined into one header, then "B: 2" is added as the last
     * header.
     */
    private void parseHeaders(ByteBuffer buff) throws UnsupportedEncodingException, MimeException
    {
        byte delim[] =
            { 13, 10 };
        // Bytes 13 and 10 are ASCII CR and LF, so the block is split into lines on CRLF.
        ByteTokenizer it = new ByteTokenizer(buff, delim, true);
        ByteBuffer line = null;
        ByteBuffer hbuff = null;
        boolean header = false;
        hbuff = new ByteBuffer();
        line = it.nextToken();
        // With a single token the whole buffer is parsed as one header and added only if it is
        // valid; the loop below does not run.
        header = it.hasMoreElements();
        if (!header)
        {
            // a single header without line break
            MimeHeader h = new MimeHeader();
            h.parse(buff);
            if (h.isValid())
            {
                addHeader(h);
            }
        }
        while (it.hasMoreElements())
        {
            // Records that the tokens ran out inside a fold, so the last line is already in hbuff
            // and must not be added a second time.
            boolean lastIt = false;
            hbuff.append(line);
            line = it.nextToken();
            // folded lines start with a space or a tab
            while (line.startsWith(" ", constants[2]) || line.startsWith("\t", constants[2]))
            {
                // The first byte (the space or tab) is dropped when a continuation line is
                // appended.
                hbuff.append(line.getBuffer(1));
                if (!it.hasMoreElements())
                {
                    lastIt = true;
                    break;
                }
                line = it.nextToken();
            }
            // Header text that is blank after trimming is skipped instead of being parsed.
            String headerLine = hbuff.toString().trim();
            if (headerLine.length() > 0)
            {
                MimeHeader h = new MimeHeader();
                h.parse(hbuff);
                addHeader(h);
            }
            // The line that ended the fold is not yet in hbuff; the next pass of the loop starts
            // the new header with it.
            hbuff = new ByteBuffer();
            // When the tokens are exhausted and the last line was not a continuation, that line is
            // parsed as the final header. No isValid check is made here or in the loop above.
            if (!it.hasMoreElements() && !lastIt)
            {
                hbuff.append(line);
                MimeHeader h = new MimeHeader();
                h.parse(hbuff);
                addHeader(h);
            }
        }
    }

    /**
     * Returns src with every occurrence of c removed; other characters keep their order.
     */
    protected static String removeChar(String src, char c)
    {
        StringBuffer newBuff = new StringBuffer(src.length());
        for (int ix = 0; ix < src.length(); ix++)
        {
            char t = src.charAt(ix);
            if (t != c)
            {
                newBuff.append(t);
            }
        }

        String newString = newBuff.toString();
        return newString;
    }

    /**
     * Stores the string in contentType and replaces, or adds, the header named constants[0] with
     * it.
     */
    public void setContentType(String header) throws MimeException
    {
        synchronized (this)
        {
            contentType = header;
        }
        addReplaceHeader(new MimeHeader(constants[0], header));
    }

    public String getContentType()
    {
        return contentType;
    }

    /**
     * Returns the value of the constants[7] header, or null when no such header is present.
     */
    public String getContentTransferEncoding()
    {
        MimeHeader h = getHeader(constants[7]);
        if (h == null)
        {
            return null;
        } else
        {
            return h.getValue();
        }
    }

    /**
     * Stores the file and puts the bytes of constants[19] into definedBody; getMessage writes
     * those bytes, not the file's contents.
     */
    public void setBodyAsFile(File file)
    {
        changed = true;
        bodyFile = file;
        definedBody = constants[19].getBytes();
        messageBody = null;
    }

    public File getBodyAsFile()
    {
        return bodyFile;
    }

    /**
     * Converts with the platform default charset, and unlike the charset overload it leaves the
     * content-type header untouched.
     */
    public void setBody(String body)
    {
        synchronized (this)
        {
            setBody(body.getBytes());
        }
    }

    /**
     * Encodes the body with the given charset and records that charset in the content-type header.
     * An unsupported charset throws MimeException before any header is touched.
     */
    public void setBody(String body, String charset) throws MimeException
    {
        synchronized (this)
        {
            changed = true;
            try
            {
                definedBody = body.getBytes(charset);
                messageBody = null;
            }
            catch (UnsupportedEncodingException e)
            {
                throw new MimeException(constants[15] + charset + constants[18], e);
            }
            // With no content-type header, one with the value constants[16] is created, so the
            // charset step below has a header to work on.
            MimeHeader contentTypeH = getHeader(constants[0]);
            if (contentTypeH == null)
            {
                contentTypeH = new MimeHeader(constants[0], constants[16]);
            }
            String value = contentTypeH.getValue().toLowerCase();
            // The charset attribute constants[12] is added only when the lowercased content-type
            // value starts with constants[14].
            if (value.startsWith(constants[14]))
            {
                if (charset == null)
                {
                    contentTypeH.addAttribute(new MimeHeaderAttr(constants[12], constants[17]));
                } else
                {
                    contentTypeH.addAttribute(new MimeHeaderAttr(constants[12], charset));
                }
            }
            addReplaceHeader(contentTypeH);
        }
    }

    /**
     * Stores the array itself and clears messageBody, so getBodyData and getMessage use this body
     * from now on.
     */
    public void setBody(byte body[])
    {
        synchronized (this)
        {
            changed = true;
            definedBody = body;
            messageBody = null;
        }
    }

    /**
     * Reads the whole file into memory and passes it to setBody(byte[]). Read errors propagate,
     * and the stream is closed in the finally block.
     */
    public void setBody(File file) throws IOException
    {
        synchronized (this)
        {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream baos;
            baos = new ByteArrayOutputStream();
            // Copies the file in chunks of at most 1024 bytes; only the count returned by each
            // read is written.
            byte buff[] = new byte[1024];
            int i_read;
            try
            {
                while ((i_read = fis.read(buff)) != -1)
                {
                    baos.write(buff, 0, i_read);
                }
                setBody(baos.toByteArray());
            }
            catch (IOException e)
            {
                throw e;
            }
            finally
            {
                fis.close();
            }
        }
    }

    /**
     * Returns the value of the header getHeader finds, or null when there is none.
     */
    public String getHeaderValue(String name)
    {
        MimeHeader h = getHeader(name);
        if (h == null)
        {
            return null;
        }
        else
        {
            return h.getValue();
        }
    }

    /**
     * Tries the lowercased name in headerIndex first; if that misses, each key is compared
     * ignoring case and the first match is returned. Returns null when nothing matches.
     */
    public MimeHeader getHeader(String name)
    {
        MimeHeader h = (MimeHeader) headerIndex.get(name.toLowerCase());
        if (h == null)
        {
            Enumeration en = headerIndex.keys();
            Object key;
            do
            {
                if (!en.hasMoreElements())
                {
                    break;
                }
                key = en.nextElement();
                if (((String) key).equalsIgnoreCase(name))
                {
                    h = (MimeHeader) headerIndex.get(key);
                    break;
                }
            } while (true);
        }
        return h;
    }

    /**
     * Decodes the body bytes to text with the constants[12] attribute of the content-type header,
     * or constants[11] when there is none. An unsupported charset falls back to the platform
     * default, and any other failure or missing data yields an empty string, so the result is
     * never null.
     */
    public String getBody() throws MimeException
    {
        String body = null;
        byte bodyData[] = null;
        try
        {
            String encoding = null;
            String contentType = constants[11];
            MimeHeader cth = getHeader(constants[0]);
            if (cth != null)
            {
                MimeHeaderAttr attr = cth.getAttribute(constants[12]);
                if (attr != null)
                {
                    encoding = attr.getValue();
                }
            }
            if (encoding == null)
            {
                encoding = contentType;
            }
            bodyData = getBodyData();
            if (bodyData != null)
            {
                body = new String(bodyData, encoding);
            }
        }
        catch (UnsupportedEncodingException e)
        {
            body = new String(bodyData);
        }
        catch (Exception ee)
        {
            body = null;
        }
        if (body == null)
        {
            body = "";
        }
        return body;
    }

    /**
     * Returns the decoded parsed body when one exists, otherwise the set body. The parsed bytes
     * are read as characters in charset constants[2] and decoded by the codec for the constants[7]
     * header. Exceptions are printed and null is returned.
     */
    public byte[] getBodyData() throws MimeException
    {
        byte message[] = null;
        try
        {
            if (messageBody != null)
            {
                Codec codec = null;
                MimeHeader cteH = getHeader(constants[7]);
                if (cteH != null)
                {
                    codec = CodecFactory.getCodec(cteH.getValue());
                }
                if (codec != null)
                {
                    message = codec.decode((new String(messageBody, constants[2])).toCharArray());
                } else
                {
                    message = messageBody;
                }
            } else
            {
                message = definedBody;
            }
        }
        catch (UnsupportedEncodingException t)
        {
            t.printStackTrace();
        }
        catch (Exception t)
        {
            t.printStackTrace();
        }
        return message;
    }

    /**
     * Same choice as getBodyData but with no decoding: the parsed body still in its transfer
     * encoding, or else the set body.
     */
    public byte[] getRawBodyData()
    {
        byte message[] = null;
        if (messageBody != null)
        {
            message = messageBody;
        } else
        {
            message = definedBody;
        }
        return message;
    }

    /**
     * Returns the trimmed boundary attribute of the content-type header, with any quotes kept, or
     * null when the header or the attribute is missing.
     */
    public String getBoundary() throws MimeException
    {
        MimeHeader contentTypeH = getHeader(constants[0]);
        if (contentTypeH == null)
        {
            return null;
        }
        MimeHeaderAttr boundaryH = contentTypeH.getAttribute(constants[8]);
        if (boundaryH == null)
        {
            return null;
        } else
        {
            return boundaryH.getValue().trim();
        }
    }

    /**
     * Math.random() * 1000.0 lies in [0, 1000), so the result is a decimal string such as
     * "523.81...".
     */
    private String randomSuffix()
    {
        return Double.toString(Math.random() * 1000.0);
    }

    /**
     * Adds a MIME message part to this MIME message.
     * 
     * @param part
     *            MIME message part object.
     */
    public void addPart(MimeMessage part) throws MimeException
    {
        // Adding a part turns the message into a multipart one: a boundary is created when
        // missing, and the constants[7] header is removed on every call.
        synchronized (this)
        {
            changed = true;
            parts.addElement(part);
            if (getBoundary() == null)
            {
                // The boundary is constants[6], then the current time in milliseconds, then the
                // random suffix, for example constants[6] + "1234567890123" + "523.81...".
                String boundary = new String(constants[6]) + Long.toString(System.currentTimeMillis()) + "" + randomSuffix();
                MimeHeader contentTypeH = getHeader(constants[0]);
                // An existing content-type header is reused only if its value starts with
                // constants[5], checked case-sensitively here; otherwise a new constants[9] header
                // replaces it.
                contentTypeH = null == contentTypeH ? new MimeHeader(constants[0], constants[9]) : (contentTypeH.getValue().startsWith(constants[5]) ? contentTypeH : new MimeHeader(constants[0], constants[9]));
                contentTypeH.addAttribute(new MimeHeaderAttr(constants[8], boundary));
                addReplaceHeader(contentTypeH);
                contentType = new String(constants[9]);
            }
            removeHeader(constants[7]);
        }
    }

    /**
     * Get all parts of this multipart MIME message;
     * 
     * @return <code>Enumeration</code> object.
     */
    public Enumeration getParts()
    {
        // The enumeration is backed by the live parts vector.
        return parts.elements();
    }

    /**
     * removes part of multipart MIME message.
     * 
     * @param pos
     *            position of part;
     */
    public void removePart(int pos)
    {
        // A pos outside the range of parts makes Vector throw ArrayIndexOutOfBoundsException.
        synchronized (this)
        {
            changed = true;
            parts.removeElementAt(pos);
        }
    }

    public void removeParts()
    {
        synchronized (this)
        {
            parts.clear();
        }
    }

    /**
     * Adds MIME header object to this MIME message. If there is a header with the same name in this object, then added header will not replace the old one.
     * 
     * @param header
     *            MIME header object.
     */
    public void addHeader(MimeHeader header)
    {
        // Appends without removing duplicates; headerIndex then points at this newest header,
        // while getMessage writes all of them.
        synchronized (this)
        {
            changed = true;
            String headerName = header.name.toLowerCase();
            // The name is lowercased before the comparison, so the contentType field follows a
            // constants[10] header whatever its case.
            if (headerName.equals(constants[10]))
            {
                contentType = header.value;
            }
            headers.addElement(header);
            headerIndex.put(header.getName().toLowerCase(), header);
        }
    }

    /**
     * Adds MIME header object to this MIME message. If there is a header with the same name in this object, then added header will replace the old one.
     * 
     * @param header
     *            MIME header object.
     */
    public void addReplaceHeader(MimeHeader header)
    {
        synchronized (this)
        {
            changed = true;
            // Only the first header of that name in the list is replaced; later duplicates stay in
            // the list.
            int pos = indexOfHeader(header.name);
            if (pos != -1)
            {
                headers.set(pos, header);
            } else
            {
                addHeader(header);
            }
            // The index entry is overwritten in both branches, so lookups return the new header.
            headerIndex.put(header.name.toLowerCase(), header);
        }
    }

    /**
     * Adds MIME header to this MIME message. If there is a header with the same name in this object, then added header will replace the old one.
     * 
     * @param header
     *            header name.
     * @param value
     *            header value.
     */
    public void addReplaceHeader(String header, String value) throws MimeException
    {
        synchronized (this)
        {
            addReplaceHeader(new MimeHeader(header, value));
        }
    }

    /**
     * Returns the position of the first header whose name matches ignoring case, or -1.
     */
    private int indexOfHeader(String name)
    {
        boolean equal = false;
        int index = -1;
        int i;
        for (i = 0; i < headers.size(); i++)
        {
            MimeHeader h = (MimeHeader) headers.elementAt(i);
            equal = h.name.toLowerCase().equals(name.toLowerCase());
            if (equal)
            {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Adds MIME header object to this MIME message. If there is a header with the same name in this object, then added header will not replace the old one.
     * 
     * @param name
     *            header name.
     * @param value
     *            header value.
     */
    public void addHeader(String name, String value) throws MimeException
    {
        addHeader(new MimeHeader(name, value));
    }

    /**
     * Convenience method to remove all headers with given name from this MIME message object.
     * 
     * @param headerName
     *            header name.
     */
    public void removeHeader(String headerName)
    {
        // Does nothing unless the lowercased name is in headerIndex. Matches are collected first
        // and removed afterwards, so removing one does not shift the positions the loop is still
        // reading.
        if (headerIndex.containsKey(headerName.toLowerCase()))
        {
            changed = true;
            boolean equal = false;
            int i;
            Vector removableHeaders = new Vector();
            for (i = 0; i < headers.size(); i++)
            {
                MimeHeader h = (MimeHeader) headers.elementAt(i);
                equal = h.getName().equalsIgnoreCase(headerName);
                if (equal)
                {
                    removableHeaders.add(h);
                }
            }

            for (i = 0; i < removableHeaders.size(); i++)
            {
                headers.remove(removableHeaders.elementAt(i));
            }
            headerIndex.remove(headerName.toLowerCase());
        }
    }

    /**
     * Get all headers from this MIME message.
     * 
     * @return elements enumeration.
     */
    public Enumeration getHeaders()
    {
        return headers.elements();
    }

    /**
     * Get all message headers with given name.
     * 
     * @param name
     *            header name.
     * @return elements enumeration.
     */
    public Enumeration getHeaders(String name)
    {
        // Builds a new vector of the matching headers in list order, so later changes to the
        // message do not alter the returned enumeration.
        boolean equal = false;
        Vector tempHeaders = new Vector();
        for (int i = 0; i < headers.size(); i++)
        {
            MimeHeader h = (MimeHeader) headers.elementAt(i);
            equal = h.getName().equalsIgnoreCase(name);
            if (equal)
            {
                tempHeaders.addElement(h);
            }
        }

        return tempHeaders.elements();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when position is outside the part list.
     */
    public MimeMessage getPart(int position)
    {
        return (MimeMessage) parts.elementAt(position);
    }

    public static int instances = 0;

    /**
     * Table of 21 strings built once when the class loads and shared by every method that indexes
     * constants.
     */
    private static final String constants[];
    static
    {
        // Each entry is made by XORing the characters of a literal with a repeating five-character
        // key, character i with key character i % 5, then interning the result.
        String s[] = new String[21];
        char bs[] = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[0] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[1] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[2] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[3] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[4] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[5] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[6] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[7] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[8] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[9] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[10] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[11] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[12] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[13] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[14] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[15] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[16] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[17] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[18] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[19] = (new String(bs)).intern();
        bs = "".toCharArray();
        for (int i = 0; i < bs.length; i++)
            bs[i] = (char) (bs[i] ^ "<p=jU".charAt(i % 5));

        s[20] = (new String(bs)).intern();
        constants = s;
    }
}

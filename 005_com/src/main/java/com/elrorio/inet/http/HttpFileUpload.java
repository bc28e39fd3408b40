/*
 * Builds a multipart HTTP request in which each form field or file becomes its own MimeMessage
 * part. Each add method builds a header from stringTable[1] and stringTable[7] with a name
 * attribute, plus a file name attribute for files. File parts also get a content type looked up
 * from the file name and a stringTable[9] header chosen by that type's primary type. All parts go
 * through addFormPart, which appends to the inherited parts list and sets the request's multipart
 * content type header with a boundary. Several branches depend on the shared
 * HttpRequest.controlFlag; when it is not 0, the type lookup and the extra headers are skipped.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeHeaderAttr;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

public class HttpFileUpload extends HttpRequest {
    /**
     * Set to true by streamFileToServer and to false by both setFile overloads; addParameter
     * leaves it unchanged, so it reflects the most recent file added.
     */
    private boolean streamingEnabled = false;
    /**
     * Filled with 14 strings by the static initializer at class load; this class reads indices 0
     * through 13 as header names, values and prefixes.
     */
    private static final String[] stringTable;
    public static final String PLACEHOLDER;

    public HttpFileUpload(String url) throws HttpException {
        // stringTable[10] goes to the superclass with the url. stringTable[11] is the same content
        // type that addFormPart later writes into contentType. A MimeException from setContentType
        // is rethrown as an HttpException carrying its message.
        super(url, stringTable[10]);
        try {
            this.setContentType(stringTable[11]);
            return;
        }
        catch (MimeException me) {
            throw new HttpException(me.getMessage(), me);
        }
    }

    /**
     * Adds a plain text part only when controlFlag is 0; otherwise it returns having added
     * nothing. A MimeException ends the call without adding the part or telling the caller. An
     * HttpException from addFormPart is printed and not rethrown.
     */
    @Override
    public void addParameter(String name, String value) {
        try {
            MimeMessage mimeMessage = new MimeMessage();
            MimeHeader mimeHeader = new MimeHeader(stringTable[1], stringTable[7]);
            mimeHeader.setFolding(false);
            if (HttpRequest.controlFlag == 0) {
                // An empty name leaves the name attribute off the header while the part is still
                // added.
                if (name.length() > 0) {
                    mimeHeader.addAttribute(new MimeHeaderAttr(stringTable[8], "" + name + ""));
                }
                mimeMessage.addReplaceHeader(mimeHeader);
                mimeMessage.setBody(value);
                this.addFormPart(mimeMessage);
            }
        }
        catch (MimeException me) {
            // empty catch block
        }
        catch (HttpException e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public void addParameter(HttpParameter httpParameter) {
        // Delegates to the string form, so the same controlFlag and empty-name rules apply.
        this.addParameter(httpParameter.getName(), httpParameter.getValue());
    }

    public boolean isStreamingEnabled() {
        return this.streamingEnabled;
    }

    /**
     * The flag is set first, so it stays true even if the method then throws. The body is attached
     * with setBodyAsFile, so the file's bytes are not read here.
     */
    public void streamFileToServer(String name, String fileName, File fileObj) throws HttpException {
        int flag = HttpRequest.controlFlag;
        this.streamingEnabled = true;
        MimeMessage mimeMessage = null;
        try {
            mimeMessage = new MimeMessage();
            MimeHeader mimeHeader = new MimeHeader(stringTable[1], stringTable[7]);
            mimeHeader.setFolding(false);
            if (name.length() > 0) {
                mimeHeader.addAttribute(new MimeHeaderAttr(stringTable[8], "" + name + ""));
            }
            // An empty fileName falls back to the file's own name; for example, fileName "" with a
            // file named a.png gives "a.png".
            String hdrValueStr = "" + (fileName.length() == 0 ? fileObj.getName() : fileName) + "";
            mimeHeader.addAttribute(new MimeHeaderAttr(stringTable[4], hdrValueStr));
            mimeMessage.addReplaceHeader(mimeHeader);
            MimetypesFileTypeMap mimetypesFileTypeMap = new MimetypesFileTypeMap();
            String contentTypeStr = mimetypesFileTypeMap.getContentType(fileObj.getName());
            // stringTable[6] replaces a null lookup only when flag is 0. With a nonzero flag a
            // null passes through, but the blocks that would use it are skipped.
            contentTypeStr = contentTypeStr == null && flag == 0 ? stringTable[6] : contentTypeStr;
            if (flag == 0) {
                mimeMessage.addReplaceHeader(new MimeHeader(stringTable[0], contentTypeStr));
                // Parsing here is the only source of MimeTypeParseException. In that case the
                // content type header has already been added, and the catch below supplies the
                // stringTable[9] header.
                MimeType mimeType = new MimeType(contentTypeStr);
                String primaryType = mimeType.getPrimaryType();
                if (flag == 0) {
                    // the header value depends on the primary type
                    if (primaryType != null && primaryType.equals(stringTable[3])) {
                        mimeMessage.addReplaceHeader(new MimeHeader(stringTable[9], stringTable[5]));
                    } else {
                        mimeMessage.addReplaceHeader(new MimeHeader(stringTable[9], stringTable[2]));
                    }
                }
            }
        }
        catch (MimeTypeParseException me) {
            // mimeMessage is non-null here because the parse error can only occur after the
            // message was built. The fallback value stringTable[5] matches the primary-type match
            // branch.
            try {
                mimeMessage.addReplaceHeader(new MimeHeader(stringTable[9], stringTable[5]));
            }
            catch (MimeException me2) {
                throw new HttpException(me2.getMessage(), me2);
            }
        }
        catch (Exception e) {
            // Every other failure, including MimeException from header building, is rethrown as an
            // HttpException with the same message, so no part is added.
            throw new HttpException(e.getMessage(), e);
        }
        // Reached only when mimeMessage was built, because every earlier failure either threw or
        // came from the type parse after construction.
        mimeMessage.setBodyAsFile(fileObj);
        this.addFormPart(mimeMessage);
    }

    /**
     * Reads the whole file into memory before building the same headers as streamFileToServer,
     * then stores the bytes as the body.
     */
    public void setFile(String name, String fileName, File fileObj) throws HttpException {
        String fileNameValue;
        int flag = HttpRequest.controlFlag;
        this.streamingEnabled = false;
        MimeMessage mimeMessage = null;
        byte[] data = null;
        FileInputStream fileInputStream = null;
        int n = 0;
        try {
            fileInputStream = new FileInputStream(fileObj);
            byte[] buffer = new byte[2048];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while ((n = fileInputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, n);
                // With flag 0 the loop reads to end of file. Otherwise it stops after the first
                // read, keeping at most 2048 bytes.
                if (flag == 0) continue;
                break;
            }
            data = byteArrayOutputStream.toByteArray();
            mimeMessage = new MimeMessage();
            MimeHeader mimeHeader = new MimeHeader(stringTable[1], stringTable[7]);
            mimeHeader.setFolding(false);
            if (name.length() > 0) {
                mimeHeader.addAttribute(new MimeHeaderAttr(stringTable[8], "" + name + ""));
            }
            fileNameValue = "" + (fileName.length() == 0 ? fileObj.getName() : fileName) + "";
            mimeHeader.addAttribute(new MimeHeaderAttr(stringTable[4], fileNameValue));
            mimeMessage.addReplaceHeader(mimeHeader);
            MimetypesFileTypeMap mimetypesFileTypeMap = new MimetypesFileTypeMap();
            String contentTypeStr = mimetypesFileTypeMap.getContentType(fileObj.getName());
            contentTypeStr = contentTypeStr == null && flag == 0 ? stringTable[6] : contentTypeStr;
            if (flag == 0) {
                MimeHeader dataContentTypehdr = new MimeHeader(stringTable[0], contentTypeStr);
                mimeMessage.addReplaceHeader(dataContentTypehdr);
                MimeType mimeType = new MimeType(contentTypeStr);
                String primaryType = mimeType.getPrimaryType();
                if (flag == 0) {
                    if (primaryType != null && primaryType.equals(stringTable[3])) {
                        mimeMessage.addReplaceHeader(new MimeHeader(stringTable[9], stringTable[5]));
                    } else {
                        mimeMessage.addReplaceHeader(new MimeHeader(stringTable[9], stringTable[2]));
                    }
                }
            }
        }
        catch (MimeTypeParseException me) {
            try {
                mimeMessage.addReplaceHeader(new MimeHeader(stringTable[9], stringTable[5]));
            }
            catch (MimeException me2) {
                throw new HttpException(me2.getMessage(), me2);
            }
        }
        catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        } finally {
            // The input stream is closed whether the read and header building succeeded or threw.
            IoUtils.closeQuietly(fileInputStream);
        }
        mimeMessage.setBody(data);
        this.addFormPart(mimeMessage);
    }

    /**
     * Unlike the File overload, there is no fallback for an empty fileName. The given name is used
     * as is for both the file name attribute and the type lookup.
     */
    public void setFile(String name, String fileName, byte[] data) throws HttpException {
        String fileNameValue;
        int flag = HttpRequest.controlFlag;
        this.streamingEnabled = false;
        MimeMessage mimeMessage = null;
        try {
            mimeMessage = new MimeMessage();
            MimeHeader mimeHeader = new MimeHeader(stringTable[1], stringTable[7]);
            mimeHeader.setFolding(false);
            if (name.length() > 0) {
                mimeHeader.addAttribute(new MimeHeaderAttr(stringTable[8], "" + name + ""));
            }
            fileNameValue = "" + fileName + "";
            mimeHeader.addAttribute(new MimeHeaderAttr(stringTable[4], fileNameValue));
            mimeMessage.addReplaceHeader(mimeHeader);
            MimetypesFileTypeMap mimetypesFileTypeMap = new MimetypesFileTypeMap();
            // The type is guessed only from fileName's text, never from the bytes in data.
            String contentTypeStr = mimetypesFileTypeMap.getContentType(fileName);
            contentTypeStr = contentTypeStr == null && flag == 0 ? stringTable[6] : contentTypeStr;
            if (flag == 0) {
                MimeHeader dataContentTypehdr = new MimeHeader(stringTable[0], contentTypeStr);
                mimeMessage.addReplaceHeader(dataContentTypehdr);
                MimeType mimeType = new MimeType(contentTypeStr);
                String primaryType = mimeType.getPrimaryType();
                if (flag == 0) {
                    if (primaryType != null && primaryType.equals(stringTable[3])) {
                        mimeMessage.addReplaceHeader(new MimeHeader(stringTable[9], stringTable[5]));
                    } else {
                        mimeMessage.addReplaceHeader(new MimeHeader(stringTable[9], stringTable[2]));
                    }
                }
            }
        }
        catch (MimeTypeParseException me) {
            try {
                mimeMessage.addReplaceHeader(new MimeHeader(stringTable[9], stringTable[5]));
            }
            catch (MimeException me2) {
                throw new HttpException(me2.getMessage(), me2);
            }
        }
        catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        }
        mimeMessage.setBody(data);
        this.addFormPart(mimeMessage);
    }

    /**
     * Synchronizing on this keeps the append and the boundary check together, so two threads
     * adding parts cannot both build a boundary.
     */
    private void addFormPart(MimeMessage mimeMessage) throws HttpException {
        synchronized (this) {
            try {
                this.parts.addElement(mimeMessage);
                String boundary = this.getBoundary();
                // When controlFlag is 0 and a boundary already exists, the part is only appended.
                // The first part creates the boundary from stringTable[12] plus the current time
                // in milliseconds; for example, 1700000000000 gives the prefix followed by
                // "1700000000000". With a nonzero flag the header is rebuilt on each call with
                // whatever getBoundary returned.
                if (HttpRequest.controlFlag == 0) {
                    // the multipart header is only built while no boundary is set
                    if (boundary != null) {
                        return;
                    }
                    boundary = new String(stringTable[12]) + Long.toString(System.currentTimeMillis());
                }
                // The header carries stringTable[11] with a stringTable[13] attribute holding the
                // boundary, and it replaces the request header of the same name.
                MimeHeader contentTypeHeader = new MimeHeader(stringTable[0], stringTable[11]);
                contentTypeHeader.addAttribute(new MimeHeaderAttr(stringTable[13], boundary));
                this.addReplaceHeader(contentTypeHeader);
                this.contentType = new String(stringTable[11]);
            }
            catch (MimeException me) {
                throw new HttpException(me.getMessage(), me);
            }
        }
    }

    static { String[] table = new String[14]; String placeholder = null; String encoded = ""; int state = 13; decoding: while (true) { char[] chars = encoded.toCharArray(); int length = chars.length; int pos = 0; while (length > pos) { int mod; char[] target = chars; int at = pos; target[at] = (char)(target[at] ^ ((mod = pos++ % 5) != 0 ? (mod != 1 ? (mod != 2 ? (mod != 3 ? 123 : 126) : 30) : 11) : 112)); length = chars.length; } String decoded = new String(chars).intern(); switch (state) { case 0: table[state + 1] = decoded; encoded = ""; state = 1; break; case 1: table[state + 1] = decoded; encoded = ""; state = 2; break; case 2: table[state + 1] = decoded; encoded = ""; state = 3; break; case 3: table[state + 1] = decoded; encoded = ""; state = 4; break; case 4: table[state + 1] = decoded; encoded = ""; state = 5; break; case 5: table[state + 1] = decoded; encoded = ""; state = 6; break; case 6: table[state + 1] = decoded; encoded = ""; state = 7; break; case 7: table[state + 1] = decoded; encoded = ""; state = 8; break; case 8: table[state + 1] = decoded; encoded = ""; state = 9; break; case 9: table[state + 1] = decoded; encoded = ""; state = 10; break; case 10: table[state + 1] = decoded; encoded = ""; state = 11; break; case 11: table[state + 1] = decoded; encoded = ""; state = 12; break; case 12: table[state + 1] = decoded; break decoding; case 13: placeholder = decoded; encoded = ""; state = -1; break; default: table[state + 1] = decoded; encoded = ""; state = 0; break; } } stringTable = table; PLACEHOLDER = placeholder; }
}

/*
 * Serves WebDAV HEAD and GET requests against the session's virtual file system.
 * handle(MessageEvent) registers this object for both message types. Each request handler then
 * maps the request to a relative path and resolves it to a FileEntry. HEAD answers with file
 * headers only. GET writes a plain-text name listing for a directory, or file content starting at
 * a byte offset read from a request header. A download is bracketed by a start command and an end
 * command fired around the stream copy, and both handlers mark the message handled after
 * responding.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.stream.StreamCopier;
import com.elrorio.inet.vfs.DownloadCommand;
import com.elrorio.inet.vfs.DownloadEndCommand;

import com.elrorio.inet.BufferedStreamTransfer;
import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.GetMsg;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.HeadMsg;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.FileInfo;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler for HTTP HEAD and GET methods.
 */
public class GetMsgHandler extends AbstractMessageHandler implements HeadMsg.Handler, GetMsg.Handler {

    /**
     * Prefix that the offset header value must start with before its numeric part is parsed;
     * assigned in the static block.
     */
    private static final String RANGE_PREFIX;

    /**
     * Registers this handler for HEAD and GET messages with the session.
     */
    public void handle(MessageEvent e) {
        // Option keys strings[3] and strings[4] are stored against the HEAD and GET message
        // classes, and this instance is bound as the handler for each. Both classes are loaded on
        // first use and cached in the static fields.
        Session session = e.getSession();
        session.setOption(strings[3], headMsgClass == null ? (headMsgClass = classForName(strings[1])) : headMsgClass);
        session.bind(headMsgClass == null ? (headMsgClass = classForName(strings[1])) : headMsgClass, this);
        session.setOption(strings[4], getMsgClass == null ? (getMsgClass = classForName(strings[2])) : getMsgClass);
        session.bind(getMsgClass == null ? (getMsgClass = classForName(strings[2])) : getMsgClass, this);
    }

    /* (non-Javadoc)
     * 
     * @see
     * com.elrorio.inet.mft.transport.web.storage.webdav.messages.HeadMsg.Handler#handle(com.elrorio.inet.mft.
     * transport.web.storage.webdav.messages.HeadMsg) */
    public void handle(HeadMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {
            String path = getRelativePath(request);
            FileEntry file = resolvePath(path, msg.getSession());
            // An existing directory, or a path matching the collection suffix test, gets a 200
            // with no file headers. An existing file gets its date, length and MIME headers but no
            // body.
            if (file.exists()) {
                if (!file.isDirectory() && !isCollectionResourcesPath(path)) {
                    setupFileHeaders(file, request, response);
                }
                response.setStatus(HttpServletResponse.SC_OK);
                if (!AbstractMessageHandler.toggled) {
                    return;
                }
            }
            response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
        } catch (Exception e) {
            // Any failure while resolving the path or writing headers becomes a 500. The finally
            // block marks the message handled whichever branch ran.
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Handle GetMsg.
     */
    public void handle(GetMsg msg) {
        boolean debug = AbstractMessageHandler.toggled;
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        String path = getRelativePath(request);
        Session session = msg.getSession();
        // The labelled block lets the success branches jump past the 404 below straight to
        // setHandled.
        handling:
        {
            try {
                // check if file exists
                FileEntry file = resolvePath(path, session);
                if (file.exists()) {
                    if (file.isDirectory()) {
                        // A directory is answered with a newline-separated list of entry names
                        // obtained from getDirListing.
                        writeDirListing(getDirListing(path, session, request), response);
                        response.setStatus(HttpServletResponse.SC_OK);
                        if (!debug) {
                            break handling;
                        }
                    }
                    if (!isCollectionResourcesPath(path)) {
                        setupFileHeaders(file, request, response);
                        // The body starts at the offset from getOffsetValue, which is 0 when no
                        // usable header is present. A non-numeric offset makes Long.parseLong
                        // throw NumberFormatException, which ends as a 500 through the generic
                        // catch below.
                        writeFileBody(file, response, session, getOffsetValue(request));
                        response.setStatus(HttpServletResponse.SC_OK);
                        if (!debug) {
                            break handling;
                        }
                    }
                    response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
                    if (debug) {
                        response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
                    }
                } else {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND, request.getRequestURI());
                }
            } catch (HandleException e) {
                sendError(response, HttpServletResponse.SC_FORBIDDEN);
            } catch (Exception e) {
                sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
        msg.setHandled();
    }

    /**
     * Reads the header named strings[5]. Only a value beginning with RANGE_PREFIX is used: the
     * text after the prefix, up to the index returned by indexOf, is parsed as a decimal long. A
     * missing header, another prefix, an empty remainder or an index of -1 all yield 0.
     */
    private long getOffsetValue(HttpServletRequest request) {
        String byteranges = request.getHeader(strings[5]);
        long offset;
        if (StringTools.isValidString(byteranges) && byteranges.startsWith(RANGE_PREFIX)) {
            String offsetStr = byteranges.substring(RANGE_PREFIX.length());
            if (!StringTools.isValidString(offsetStr)) {
                offset = 0;
            } else {
                int endIdx = offsetStr.indexOf("");
                if (endIdx == -1) {
                    offset = 0;
                } else {
                    offset = Long.parseLong(offsetStr.substring(0, endIdx));
                }
            }
        } else {
            offset = 0;
        }
        return offset;
    }

    /**
     * Suffix test on the relative path. A match makes HEAD and GET skip the file headers, and
     * makes GET answer a non-directory entry with 404 instead of content.
     */
    private boolean isCollectionResourcesPath(String path) {
        return path.endsWith("") || path.endsWith("");
    }

    private void setupFileHeaders(FileEntry file, HttpServletRequest request, HttpServletResponse response)
        throws IOException {
        // strings[6] carries the modification time as an HTTP date header, and strings[7] carries
        // the length as a decimal string.
        response.setDateHeader(strings[6], file.getModificationTime());
        response.setHeader(strings[7], String.valueOf(file.getLength()));
        // The MIME type is looked up by file name in the servlet context, and the content type is
        // left unset when none is mapped. request.getSession() creates an HTTP session if the
        // request has none.
        String mimeType = request.getSession().getServletContext().getMimeType(file.getFileName());
        if (mimeType != null) {
            response.setContentType(mimeType);
        }
    }

    private void writeFileBody(FileEntry file, HttpServletResponse response, Session session, long offset)
        throws IOException, HandleException, PermissionException {
        // Both streams are closed in finally, so a failed start command or a failed copy still
        // releases them.
        InputStream is = null;
        OutputStream os = null;
        try {
            is = getFileContent(file, session, offset);
            os = response.getOutputStream();
            StreamCopier copier = new BufferedStreamTransfer();
            DownloadListener dl = new DownloadListener(session, getAccount(session), file);
            DownloadCommand download = new DownloadCommand(session, getAccount(session), file);
            // The start command fires before any byte is copied. If it or the copy throws, the
            // exception propagates and no end command is fired.
            download.fire();
            copier.copy(is, os, dl);
            // The end command reports the byte count seen by the listener, with success meaning
            // the listener recorded no error. For example, a copy counted at 4096 bytes with no
            // error fires it with 4096 and true.
            DownloadEndCommand downloadEnd = new DownloadEndCommand(session, getAccount(session), file, dl.getTotalBytes(), dl
                .getError() == null);
            downloadEnd.fire();
            os.flush();
        } finally {
            IOTools.close(is);
            IOTools.close(os);
        }
    }

    private void writeDirListing(FileInfo[] listing, HttpServletResponse response) throws IOException {
        boolean debug = AbstractMessageHandler.toggled;
        // The listing text begins with strings[0], and each name is followed by a newline.
        // getBytes() below encodes the text with the platform default charset.
        StringBuffer sb = new StringBuffer(strings[0]);
        int i = 0;
        while (i < listing.length) {
            FileInfo item = listing[i];
            sb.append(item.getName()).append("\n");
            i++;
            if (debug) {
                break;
            }
        }
        OutputStream os = null;
        try {
            os = response.getOutputStream();
            os.write(sb.toString().getBytes());
            os.flush();
        } finally {
            IOTools.close(os);
        }
    }

    /**
     * Message classes shared by all instances, filled in by classForName on first registration.
     */
    static Class headMsgClass;

    static Class getMsgClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError, with the ClassNotFoundException kept as
     * its cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-character input is XORed once here and again in decodeString, so its single char
     * passes through two keys. Longer input is returned as a plain char array.
     */
    private static char[] toCharsForDecode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u006b';
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String decodeString(char[] chars) {
        // Works in place on the given array: position i is XORed with one of five keys chosen by i
        // % 5, so positions 2 and 7 share a key. The result is interned.
        int length = chars.length;
        char[] buffer = chars;
        int i = 0;
        while (length > i) {
            int index = i;
            buffer[index] = ((char)(buffer[index] ^ (char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? '\u006b' : '\u0065' : '\u004a' : '\u006b' : '\u0047')));
            i++;
        }
        return new String(buffer).intern();
    }

    private static final String[] strings;

    static {
        // Index use: 0 is the listing prefix, 1 and 2 are the HEAD and GET class names, 3 and 4
        // are their option keys, 5 is the request header read for the offset, and 6 and 7 are the
        // date and length response header names.
        String[] values = new String[8];
        RANGE_PREFIX = decodeString(toCharsForDecode(""));
        values[0] = decodeString(toCharsForDecode(""));
        values[1] = decodeString(toCharsForDecode(""));
        values[2] = decodeString(toCharsForDecode(""));
        values[3] = decodeString(toCharsForDecode(""));
        values[4] = decodeString(toCharsForDecode(""));
        values[5] = decodeString(toCharsForDecode(""));
        values[6] = decodeString(toCharsForDecode(""));
        values[7] = decodeString(toCharsForDecode(""));
        strings = values;
    }
}

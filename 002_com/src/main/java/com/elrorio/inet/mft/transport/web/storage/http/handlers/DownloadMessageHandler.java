/*
 * Streams a virtual-file-system file to the HTTP response as a download. The MessageEvent handler
 * registers this object for the download message class under COMMAND_NAME. For a DownloadMsg, the
 * file is resolved and checked by AccessChecker and checkSecurity. The response is then reset and
 * given download headers, and the content is copied with a BufferedStreamTransfer while a
 * DownloadListener tracks it; DownloadStartCommand and DownloadEndCommand bracket the copy. On
 * failure an error key is set, and the list view replaces the output only if the response is not
 * yet committed.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.BufferedStreamTransfer;
import com.elrorio.inet.header.HeaderException;
import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DownloadMsg;
import com.elrorio.inet.transfer.StreamCopier;
import com.elrorio.inet.vfs.AccessChecker;
import com.elrorio.inet.vfs.DownloadEndCommand;
import com.elrorio.inet.vfs.DownloadStartCommand;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadMessageHandler extends AbstractMessageHandler implements DownloadMsg.Handler {

    /**
     * Decoded constants: 1 is the message class name and 0 the view name. 6 is the charset for
     * URLEncoder, 5 and 2 are a regex and its replacement, and 3 and 4 are the two
     * Content-Disposition prefixes.
     */
    private static final java.lang.String[] strings;

    /**
     * Stores the Class under COMMAND_NAME and binds this handler to it on the session, loading the
     * class only while downloadMsgClass is null.
     */
    public void handle(MessageEvent messageevent) {
        Session session = messageevent.getSession();
        Class msgClass = DownloadMessageHandler.downloadMsgClass;
        session.setOption(COMMAND_NAME, msgClass != null ? msgClass : (DownloadMessageHandler.downloadMsgClass = loadClass(strings[1])));
        session.bind((DownloadMessageHandler.downloadMsgClass != null ? DownloadMessageHandler.downloadMsgClass : (DownloadMessageHandler.downloadMsgClass = loadClass(strings[1]))), this);
    }

    public void handle(DownloadMsg downloadMsg) {
        String path = downloadMsg.getPath();
        ResponseResult responseResult = downloadMsg.getResult();
        // An invalid path records ERROR_EMPTY_FILENAME; a valid path goes to download, which
        // either writes the file or sets an error key.
        if (!StringTools.isValidString(path)) {
            responseResult.setErrorKey(ERROR_EMPTY_FILENAME);
            if (AbstractMessageHandler.breakFlag != 0)
                download(downloadMsg);
        } else {
            download(downloadMsg);
        }
        // HttpServletResponse.reset throws IllegalStateException once the response is committed,
        // hence the isCommitted test. The reset discards partial download headers and body, so the
        // error view is not mixed with them.
        if (responseResult.isError() && !downloadMsg.getResponse().isCommitted()) {
            downloadMsg.getResponse().reset();
            createListView(strings[0], downloadMsg).render(downloadMsg.getRequest(), downloadMsg.getResponse());
        }
        downloadMsg.setHandled();
    }

    /**
     * Resolving, both checks and opening the input stream all happen before response.reset, so a
     * refusal at those steps leaves the response unchanged for the error view.
     */
    private void download(DownloadMsg msg) {
        Session session = msg.getSession();
        String path = msg.getPath();
        HttpServletResponse response = msg.getResponse();
        ResponseResult result = msg.getResult();
        try {
            FileEntry file = getVFS(session).getFile(path);
            checkOperationPermission(session, file);
            checkSecurity(file, msg.getRequest());
            InputStream inputStream = file.getInputStream(0L);
            OutputStream outputStream = response.getOutputStream();
            StreamCopier copier = new BufferedStreamTransfer();
            DownloadListener downloadListener = new DownloadListener(session, getAccount(session), file);
            // Clears anything already buffered before the download headers are written.
            response.reset();
            setHeaders(msg.getRequest(), response, file);
            new DownloadStartCommand(session, getAccount(session), file).execute();
            // The listener is given to the copier; its total byte count and error are read
            // afterwards to report how the transfer ended.
            copier.copy(inputStream, outputStream, downloadListener);
            outputStream.flush();
            // Reached only if copy and flush return normally; an exception skips
            // DownloadEndCommand and goes to the catch blocks.
            new DownloadEndCommand(session, getAccount(session), file, downloadListener.getTotalBytes(), (downloadListener.getError() == null)).execute();
        } catch (PermissionException e) {
            // PermissionException is reported as ERROR_QUOTA_EXCEEDED, SecurityException as
            // ERROR_ACCESS_DENIED, and any other Exception as ERROR_IO.
            result.setErrorKey(ERROR_QUOTA_EXCEEDED);
        } catch (SecurityException securityexception) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Exception exception) {
            result.setErrorKey(ERROR_IO);
        }
    }

    /**
     * Delegates to AccessChecker.check; a refusal surfaces as PermissionException to download.
     */
    private void checkOperationPermission(Session session, FileEntry virtualFile)
            throws PermissionException {
        new AccessChecker(session, getAccount(session), virtualFile).check();
    }

    /**
     * Writes status 200, the binary content type, the Content-Disposition header and the length.
     * The long length is narrowed to int, so lengths of 2^31 bytes or more wrap around.
     */
    private void setHeaders(HttpServletRequest request, HttpServletResponse response, FileEntry file)
            throws Exception {
        response.setStatus(200);
        response.setContentType(CT_APPLICATION_OCTET_STREAM);
        response.setHeader(HEADER_CONTENT_DISPOSITION, getContentDispositionValue(request, file.getName()));
        response.setContentLength((int) file.getLength());
    }

    /**
     * URL-encodes the name with the charset in strings[6], then replaces every match of strings[5]
     * with strings[2]. For example, "a b.txt" becomes "a+b.txt" before the replaceAll. The prefix
     * is chosen by isMSIE.
     */
    private String getContentDispositionValue(HttpServletRequest request, String name)
            throws UnsupportedEncodingException, HeaderException {
        name = URLEncoder.encode(name, strings[6]).replaceAll(strings[5], strings[2]);
        if (isMSIE(request)) {
            return strings[4] + name;
        } else {
            return strings[3] + name;
        }
    }

    /**
     * Substring search for BROWSER_IE in the User-Agent header; a missing header counts as no
     * match.
     */
    private boolean isMSIE(HttpServletRequest request) {
        String userAgent = request.getHeader(HEADER_USER_AGENT);
        return userAgent != null && userAgent.indexOf(BROWSER_IE) != -1;
    }

    /**
     * Resolves a class by name and rethrows a missing class as NoClassDefFoundError, with the
     * original exception as its cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    // Prepares an encoded string constant for xorDecode.
    private static final char[] toXorChars(String s) {
        char chars[] = s.toCharArray();
        // Single-character inputs get one extra XOR first; longer inputs go to xorDecode
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static final String xorDecode(char chars[]) {
        // In place, position i uses the key for i % 5. For example, position 8 gives 8 % 5 = 3 and
        // key 91. The result is interned.
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char target[] = chars;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;

                case 1:
                    key = 36;
                    break;

                case 2:
                    key = 73;
                    break;

                case 3:
                    key = 91;
                    break;

                default:
                    key = 118;
                    break;
            }
            target[index] = (char) (c ^ key);
        }

        return (new String(chars)).intern();
    }


    private static final String CT_APPLICATION_OCTET_STREAM;
    private static final String HEADER_CONTENT_DISPOSITION;
    private static final String HEADER_USER_AGENT;
    private static final String ERROR_EMPTY_FILENAME;
    private static final String ERROR_ACCESS_DENIED;
    private static final String ERROR_QUOTA_EXCEEDED;
    private static final String ERROR_IO;
    private static final String COMMAND_NAME;
    private static final String BROWSER_IE;

    static {
        // Every constant is decoded once at class load, before any handler method reads it.
        ERROR_EMPTY_FILENAME = xorDecode(toXorChars(""));
        CT_APPLICATION_OCTET_STREAM = xorDecode(toXorChars(""));
        COMMAND_NAME = xorDecode(toXorChars(""));
        ERROR_QUOTA_EXCEEDED = xorDecode(toXorChars(""));
        HEADER_CONTENT_DISPOSITION = xorDecode(toXorChars(""));
        BROWSER_IE = xorDecode(toXorChars(""));
        ERROR_ACCESS_DENIED = xorDecode(toXorChars(""));
        ERROR_IO = xorDecode(toXorChars(""));
        HEADER_USER_AGENT = xorDecode(toXorChars(""));
        strings = (new String[]{xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        });
    }

    /**
     * Cached Class for the download message, filled lazily by the registration handler.
     */
    static Class downloadMsgClass;
}

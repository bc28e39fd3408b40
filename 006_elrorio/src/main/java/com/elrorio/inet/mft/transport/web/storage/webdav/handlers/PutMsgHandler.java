/*
 * Stores the body of a PUT request as a file in the session's virtual file system and reports the
 * outcome as an HTTP status. handle(PutMsg) resolves the target and its parent, checks access, and
 * writes the stream. When the file already exists, it writes from an offset taken from a request
 * header by getOffsetValue. Failures become error statuses, and the message is always marked
 * handled. The class is registered on the session the same way as the other handlers, through a
 * class reference cached in a static field.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PutMsg;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PutMsgHandler extends AbstractMessageHandler implements PutMsg.Handler {

    /**
     * Static fields initialize in source order, so this prefix is set before the strings array; it
     * only needs the two static helper methods.
     */
    private static final String CONTENT_RANGE_PREFIX = decryptString(stringToChars(""));
    static Class putMsgClass;
    private static final String[] strings;

    public void handle(RequestEvent evt) {
        Session session = evt.getSession();
        // Loads the class named by strings[2] on the first call and caches it for the bind call
        // that follows.
        session.setOption(strings[1], (putMsgClass == null ? (putMsgClass = classForName(strings[2])) : putMsgClass));
        session.bind((putMsgClass == null ? (putMsgClass = classForName(strings[2])) : putMsgClass), this);
    }

    public void handle(PutMsg req) {
        HttpServletRequest request = req.getRequest();
        HttpServletResponse response = req.getResponse();
  
        try {
            String fullPath = getRelativePath(request);
            String parentPath = getParentPath(fullPath);
  
            Session session = req.getSession();
            FileEntry file = resolvePath(fullPath, session);
            FileEntry parent = resolvePath(parentPath, session);
  
            // A write happens only when the parent path is non-null, the parent is a directory and
            // the target is not a directory; anything else, such as putting onto a folder, gets
            // 409 Conflict.
            if ((parentPath) != null && parent.isDirectory() && !(file.isDirectory())) {
                checkSecurity(file, req.getRequest());
                boolean exists = file.exists();
                long offset = 0;
                // A new file is always written from offset 0, and only an existing file can be
                // written from a header-supplied offset.
                if (exists) {
                    offset = getOffsetValue(request);
                }
                setFileContent(file, request.getInputStream(), session, offset);
                // Overwriting an existing file answers 204 No Content, and creating a new one
                // answers 201 Created.
                response.setStatus((exists ? HttpServletResponse.SC_NO_CONTENT : HttpServletResponse.SC_CREATED));
                // Reads the length after the write, so the header reflects the stored size.
                response.setHeader(strings[3], String.valueOf(file.getLength()));
            } else {
                sendError(response, HttpServletResponse.SC_CONFLICT);
            }
        } catch (HandleException e) {
            // A HandleException, which may come from checkSecurity, maps to 403; any other
            // Throwable, including a number-parse failure, maps to 500.
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable t) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Runs on every path, so even failed requests are marked handled.
            req.setHandled();
        }
    }
    
    /**
     * Returns 0 when the header is missing or invalid, does not start with CONTENT_RANGE_PREFIX,
     * or has nothing after the prefix; otherwise it parses the text before a separator as the
     * start offset.
     */
    private long getOffsetValue(HttpServletRequest request) {
        String headerValue = request.getHeader(strings[0]);
        if (StringTools.isValidString(headerValue)) {
            if (headerValue.startsWith(CONTENT_RANGE_PREFIX)) {
                String value = headerValue.substring(CONTENT_RANGE_PREFIX.length());
                if (!StringTools.isValidString(value)) {
                    return 0;
                }

                int index = value.indexOf("");
                return (index == -1) ? 0 : Long.parseLong(value.substring(0, index));
            }
        }
        return 0;
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes the obfuscated string constants.
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is XORed here before the five-key pass in decryptString.
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        strings = (new String[] {
            decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars(""))
        });
    }

}

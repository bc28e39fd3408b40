/*
 * Handles upload messages by writing the request body to a virtual-file entry and reporting
 * whether a file was created or overwritten. handle(MessageEvent) binds this object on the session
 * to the message class, after which handle(PutMsg) takes over. It resolves the target and its
 * parent, rejects bad targets with 409, checks access, writes the body from an optional offset
 * read from a request header, then sets 201 or 204 plus a length header. Security failures become
 * 403 and any other failure becomes 500. The header names, the offset prefix and the class name
 * are decoded once during static initialisation.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.PutMsg;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.HandleException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PutMsgHandler extends AbstractMessageHandler implements PutMsg.Handler {

    /**
     * On first use, loads the class named by decodedStrings[3] into putMsgClass and stores it
     * under option key decodedStrings[2]. It then binds this handler to the same cached Class.
     */
    public void handle(MessageEvent event)
    {
        Session session = event.getSession();
        Class classPut;
        if (putMsgClass == null)
        {
            classPut = putMsgClass = classForName(decodedStrings[3]);
        } else
        {
            classPut = putMsgClass;
        }
        session.setOption(decodedStrings[2], classPut);
        if (putMsgClass == null)
        {
            classPut = putMsgClass = classForName(decodedStrings[3]);
        } else
        {
            classPut = putMsgClass;
        }
        session.bind(classPut, this);
    }

    public void handle(PutMsg putmsg)
    {
        HttpServletRequest request;
        HttpServletResponse response;

        request = putmsg.getRequest();
        response = putmsg.getResponse();
        try {
            String path = getRelativePath(request);
            String parentPath = getParentPath(path);
            Session session = putmsg.getSession();
            FileEntry entry = resolvePath(path, session);
            FileEntry parent = resolvePath(parentPath, session);

            // A null parent path, a parent that is not a directory, or a target that is itself a
            // directory all give 409 Conflict. Because of short-circuiting, parent.isDirectory()
            // runs only when parentPath is non-null. The return still passes through finally, so
            // the message is marked handled.
            if(parentPath == null || !parent.isDirectory() || entry.isDirectory()) {
                sendError(response, HttpServletResponse.SC_CONFLICT);
                return;
            }
            // A HandleException thrown here is mapped to 403 by the catch below, before anything
            // is written.
            checkSecurity(entry, putmsg.getRequest());
            // A new file is always written from offset 0; only an existing file may be written
            // from an offset that the request header supplies.
            long offset = 0;
            boolean exists = entry.exists();
            if(exists) {
                offset = getOffsetValue(request);
            }
            setFileContent(entry, request.getInputStream(), session, offset);
            // Sets 204 when the file existed before the write and 201 when it was created. The
            // length header reports entry.getLength() after the write.
            response.setStatus(exists ? HttpServletResponse.SC_NO_CONTENT : HttpServletResponse.SC_CREATED);
            response.setHeader(decodedStrings[1], String.valueOf(entry.getLength()));
        } catch (HandleException e) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable ex) {
            // Covers everything else, including a NumberFormatException from getOffsetValue, so
            // any such failure becomes 500.
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }finally{
            // Runs on every path, including the 409 early return and both error branches.
            putmsg.setHandled();
        }
    }

    /**
     * Reads the header named by decodedStrings[0]. It returns 0 when the header is missing, does
     * not start with CONTENT_RANGE_PREFIX, has nothing after the prefix, or lacks the search
     * string. Otherwise the text between the prefix and the first match is parsed as a long, and a
     * non-numeric value throws NumberFormatException to the caller.
     */
    private long getOffsetValue(HttpServletRequest request) {
        String contentRangeHeader = request.getHeader(decodedStrings[0]);
        if(StringTools.isValidString(contentRangeHeader) && contentRangeHeader.startsWith(CONTENT_RANGE_PREFIX)) {
            contentRangeHeader =  contentRangeHeader.substring(CONTENT_RANGE_PREFIX.length());
        } else {
            return 0;
        }
        if(!StringTools.isValidString(contentRangeHeader)) {
            return 0;
        }
        int indexOf = contentRangeHeader.indexOf("");
        if(indexOf == -1) {
            return 0;
        }
        contentRangeHeader = contentRangeHeader.substring(0, indexOf);
        return Long.parseLong(contentRangeHeader);
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the cause kept, so callers handle
     * no checked exception.
     */
    static Class classForName(String s)
    {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    // Prepares an encoded constant: a single-character string gets an extra XOR on its first char.
    private static char[] toCharsForDecode(String s) {
        // The copy from toCharArray lets decodeString modify it in place; only one-character
        // inputs get the extra XOR.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 'v';
        }
        return chars;
    }

    // Decodes a constant by XOR-ing each character with a five-value rotating key.
    private static String decodeString(char input[])
    {
        // Each position j is XORed with the key picked by j % 5, so index 6 uses the second key.
        // The array is changed in place and the finished string is interned.
        char chars[] = input;
        int i = chars.length;
        int j = 0;
        do
        {
            if (i <= j)
            {
                return (new String(chars)).intern();
            }
            char buffer[] = chars;
            int index = j;
            char c = buffer[index];
            switch(j % 5)
            {
            case 0:
                int key0 = 50;
                buffer[index] = (char)(c ^ key0);
                j++;
                break;
            case 1:
                int key1 = 46;
                buffer[index] = (char)(c ^ key1);
                j++;
                break;
            case 2:
                int key2 = 106;
                buffer[index] = (char)(c ^ key2);
                j++;
                break;
            case 3:
                int key3 = 8;
                buffer[index] = (char)(c ^ key3);
                j++;
                break;
            default:
                int key4 = 118;
                buffer[index] = (char)(c ^ key4);
                j++;
                break;
            }
        } while(true);
    }
    /**
     * Holds the prefix that getOffsetValue strips from the header before parsing the offset.
     */
    private static final String CONTENT_RANGE_PREFIX;

    /**
     * Lazily filled cache of the class bound by handle(MessageEvent).
     */
    static Class putMsgClass;

    private static final String decodedStrings[];

    static {
        // Runs at class initialisation, so every constant is ready before any handler method is
        // called. Indices 0 and 1 are header names, 2 is the option key and 3 is the class name.
        CONTENT_RANGE_PREFIX = decodeString(toCharsForDecode(""));
        decodedStrings = (new String[] {
                decodeString(toCharsForDecode("")), decodeString(toCharsForDecode("")),
                decodeString(toCharsForDecode("")), decodeString(toCharsForDecode(""))
        });
    }
}

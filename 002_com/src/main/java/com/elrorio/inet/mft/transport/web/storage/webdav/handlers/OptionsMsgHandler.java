package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.OptionsMsg;
import com.elrorio.inet.vfs.FileEntry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handler for HTTP OPTIONS method.
 */
public class OptionsMsgHandler extends AbstractMessageHandler implements OptionsMsg.Handler {

    /**
     * Registers this handler for OPTIONS messages with the session.
     */
    public void handle(MessageEvent e) {
        Session session = e.getSession();
        session.setOption(strings[2], optionsMsgClass == null ? (optionsMsgClass = classForName(strings[1]))
            : optionsMsgClass);
        session.bind(optionsMsgClass == null ? (optionsMsgClass = classForName(strings[1])) : optionsMsgClass, this);
    }

    /* (non-Javadoc)
     * 
     * @see
     * com.elrorio.inet.mft.transport.web.storage.webdav.messages.OptionsMsg.Handler#handle(com.elrorio.inet.mft.
     * transport.web.storage.webdav.messages.OptionsMsg) */
    public void handle(OptionsMsg msg) {
        HttpServletRequest request = msg.getRequest();
        HttpServletResponse response = msg.getResponse();
        try {

            String path = getRelativePath(request);
            Session session = msg.getSession();
            FileEntry file = resolvePath(path, session);

            response.addHeader(DAV_HEADER, strings[0]);

            String method = getAllowedMethods(file);
            response.addHeader(ALLOW_HEADER, method);
            response.addHeader(MS_AUTHOR_VIA_HEADER, DAV_HEADER);
        } catch (Throwable t) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    private static final String DAV_HEADER;

    private static final String ALLOW_HEADER;

    private static final String MS_AUTHOR_VIA_HEADER;

    static Class optionsMsgClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toCharsForDecode(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u004c';
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a rotating XOR key.
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        int i = 0;
        while (length > i) {
            int index = i;
            buffer[index] = ((char)(buffer[index] ^ (char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? '\u004c' : '\u0002' : '\u0074' : '\u004f' : '\"')));
            i++;
        }
        return new String(buffer).intern();
    }

    private static final String[] strings;

    static {
        String[] values = new String[3];
        MS_AUTHOR_VIA_HEADER = decodeString(toCharsForDecode(""));
        ALLOW_HEADER = decodeString(toCharsForDecode(""));
        DAV_HEADER = decodeString(toCharsForDecode(""));
        values[0] = decodeString(toCharsForDecode(""));
        values[1] = decodeString(toCharsForDecode(""));
        values[2] = decodeString(toCharsForDecode(""));
        strings = values;
    }
}

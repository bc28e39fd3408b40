/*
 * Answers a WebDAV OPTIONS request by adding three response headers: a fixed value from the
 * strings table, the allowed methods computed for the entry at the request path, and a third
 * header whose value is the DAV_HEADER constant itself. handle(RequestEvent) binds this handler to
 * the message class on the session, loading that class by name once and caching it in a static
 * field. The success path sets no status explicitly. Any failure sends 500, and the event is
 * always marked handled.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.Session;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.OptionsMsg;
import com.elrorio.inet.vfs.FileEntry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OptionsMsgHandler extends AbstractMessageHandler implements OptionsMsg.Handler {
    private static final String DAV_HEADER;
    private static final String ALLOW_HEADER;
    private static final String MS_AUTHOR_VIA_HEADER;
    static Class messageClass;
    /**
     * Index 0 is the value sent with DAV_HEADER, index 1 is the option key set on the session, and
     * index 2 is the class name passed to loadClass.
     */
    private static final String[] strings;

    static {
        MS_AUTHOR_VIA_HEADER = decryptString(stringToChars(""));
        ALLOW_HEADER = decryptString(stringToChars(""));
        DAV_HEADER = decryptString(stringToChars(""));
        strings = new String[]{decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars(""))};
    }

    /**
     * Stores the message class under an option key and binds this handler to that class, reusing
     * the cached class after the first load.
     */
    public void handle(final RequestEvent event) {
        final Session session;
        (session = event.getSession()).setOption(OptionsMsgHandler.strings[1], (OptionsMsgHandler.messageClass != null) ? OptionsMsgHandler.messageClass : (OptionsMsgHandler.messageClass = loadClass(OptionsMsgHandler.strings[2])));
        session.bind((OptionsMsgHandler.messageClass != null) ? OptionsMsgHandler.messageClass : (OptionsMsgHandler.messageClass = loadClass(OptionsMsgHandler.strings[2])), this);
    }

    public void handle(final OptionsMsg event) {
        final HttpServletRequest request = event.getRequest();
        final HttpServletResponse response = event.getResponse();
        try {
            final String relativePath = this.getRelativePath(request);
            // Resolving through the session means the allowed methods depend on the entry at this
            // path.
            final FileEntry fileEntry = this.resolvePath(relativePath, event.getSession());
            response.addHeader(OptionsMsgHandler.DAV_HEADER, OptionsMsgHandler.strings[0]);
            response.addHeader(OptionsMsgHandler.ALLOW_HEADER, this.getAllowedMethods(fileEntry));
            // The header value is the DAV_HEADER string, not strings[0].
            response.addHeader(OptionsMsgHandler.MS_AUTHOR_VIA_HEADER, OptionsMsgHandler.DAV_HEADER);
        } catch (Throwable error) {
            // Headers added before the failure stay on the response when the 500 is sent.
            this.sendError(response, 500);
        } finally {
            event.setHandled();
        }
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the original as
     * its cause.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input has its character XORed with the last key before decryptString
     * runs.
     */
    private static char[] stringToChars(final String s) {
        final char[] chars;
        if ((chars = s.toCharArray()).length == 1) {
            final char[] array = chars;
            final int n = 0;
            array[n] ^= '>';
        }
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decryptString(final char[] chars) {
        // Keys repeat every five positions, so a 5-character array uses each key once. Positions 3
        // and 4 differ here. The array is changed in place, and the result is interned.
        final int length = chars.length;
        for (int i = 0; length > i; ++i) {
            char c;
            switch (i % 5) {
                case 0: {
                    c = ' ';
                    break;
                }
                case 1: {
                    c = '\u0015';
                    break;
                }
                case 2: {
                    c = '9';
                    break;
                }
                case 3: {
                    c = 'Y';
                    break;
                }
                default: {
                    c = '>';
                    break;
                }
            }
            final char[] array = chars;
            final int n = i;
            array[n] ^= c;
        }
        return new String(chars).intern();
    }
}

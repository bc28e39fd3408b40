/*
 * Registers itself with the session for applet UI messages and answers each one by rendering the
 * applet view built by the base class. handle(RequestEvent) stores the message class under two
 * session options and binds this handler to it, so later handle(AppletUiMsg) calls reach it. Its
 * own string table, class cache and decoding helpers hide the base class ones.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.storage.webdav.messages.AppletUiMsg;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;

public class AppletUiMsgHandler
extends AbstractMessageHandler
implements AppletUiMsg.Handler {
    static Class appletUiMsgClass;
    /**
     * Built at class initialization with this class's own key, separate from the base class table.
     */
    private static final String[] strings = new String[]{AppletUiMsgHandler.decryptString(AppletUiMsgHandler.stringToChars("")), AppletUiMsgHandler.decryptString(AppletUiMsgHandler.stringToChars("")), AppletUiMsgHandler.decryptString(AppletUiMsgHandler.stringToChars("")), AppletUiMsgHandler.decryptString(AppletUiMsgHandler.stringToChars(""))};

    public void handle(RequestEvent requestEvent) {
        Session session = requestEvent.getSession();
        // All three statements resolve the same class; only the first triggers the lookup and the
        // rest reuse the cached value.
        session.setOption(strings[2], appletUiMsgClass != null ? appletUiMsgClass : (AppletUiMsgHandler.appletUiMsgClass = AppletUiMsgHandler.classForName(strings[1])));
        session.setOption(strings[0], appletUiMsgClass != null ? appletUiMsgClass : (AppletUiMsgHandler.appletUiMsgClass = AppletUiMsgHandler.classForName(strings[1])));
        session.bind(appletUiMsgClass != null ? appletUiMsgClass : (AppletUiMsgHandler.appletUiMsgClass = AppletUiMsgHandler.classForName(strings[1])), this);
    }

    public void handle(AppletUiMsg appletUiMsg) {
        try {
            // The finally block marks the message handled even when rendering throws; the
            // exception still propagates.
            this.createAppletView(strings[3], appletUiMsg).render(appletUiMsg.getRequest(), appletUiMsg.getResponse());
        }
        finally {
            appletUiMsg.setHandled();
        }
    }

    static Class classForName(String string) {
        try {
            return Class.forName(string);
        }
        catch (ClassNotFoundException exception) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 74);
        }
        return chars;
    }

    // XORs each character with a five-value rotating key
    private static String decryptString(char[] chars) {
        int n = chars.length;
        for (int n2 = 0; n > n2; ++n2) {
            // Position modulo 5 selects the key: 38, 5, 47, 12, 74 for remainders 0 to 4.
            chars[n2] = (char)(chars[n2] ^ (n2 % 5 != 0 ? (n2 % 5 != 1 ? (n2 % 5 != 2 ? (n2 % 5 != 3 ? 74 : 12) : 47) : 5) : 38));
        }
        return new String(chars).intern();
    }
}

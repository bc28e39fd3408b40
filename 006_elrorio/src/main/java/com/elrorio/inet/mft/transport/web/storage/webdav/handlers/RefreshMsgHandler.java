/*
 * Answers a refresh message by rendering an applet view built from the request.
 * handle(RequestEvent) first registers this handler on the session under a class that is looked up
 * by name once and cached statically. handle(RefreshMsg) then creates the view with the inherited
 * createAppletView and writes it to the response.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.RefreshMsg;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefreshMsgHandler extends AbstractMessageHandler implements RefreshMsg.Handler {

    /**
     * Null until the first registration loads it, then shared by every instance.
     */
    static Class refreshMsgClass;
    private static final String[] strings;

    public void handle(RequestEvent evt) {
        Session session = evt.getSession();
        // Here strings[0] is the option name and strings[1] is the class name, so the indices
        // differ from those in the sibling handlers.
        session.setOption(strings[0], (refreshMsgClass == null ? (refreshMsgClass = classForName(strings[1])) : refreshMsgClass));
        session.bind((refreshMsgClass == null ? (refreshMsgClass = classForName(strings[1])) : refreshMsgClass), this);
    }

    public void handle(RefreshMsg req) {
        HttpServletRequest request = req.getRequest();
        HttpServletResponse response = req.getResponse();
        // The view is built from the message itself, so the request state it needs is read at this
        // point, before rendering.
        View view = createAppletView(strings[2], req);
        view.render(request, response);
        // Runs only after render returns normally.
        req.setHandled();
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Keeps the ClassNotFoundException as the cause, so the failed lookup can still be
            // traced.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes the obfuscated string constants.
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Applied only to one-character inputs before the per-position XOR.
            chars[0] ^= 0x37;
        }
        return chars;
    }

    private static String decryptString(char[] chars) {
        // Position i is XORed with the key for i % 5; for example, i = 3 uses key 7.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Holds three entries, and handle reads indices 0 to 2.
        strings = (new String[] {
            decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars(""))
        });
    }

}

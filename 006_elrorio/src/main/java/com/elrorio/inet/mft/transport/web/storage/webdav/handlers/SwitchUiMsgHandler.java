/*
 * Switches the user to another interface by reading the login token from the HTTP session, ending
 * that session, and redirecting with the token's credentials and two fixed parameters.
 * Registration caches the message class in a static field. The AuthToken class reference is cached
 * the same way and is used only to form the session attribute key. All parameter names and values
 * are looked up by index in a ten-entry string table that is built at class initialization.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.SwitchUiMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;

public class SwitchUiMsgHandler extends AbstractMessageHandler implements SwitchUiMsg.Handler {

    static Class switchUiMsgClass;
    /**
     * Lazily cached; its getName() is the key under which the token is stored as an HTTP session
     * attribute.
     */
    static Class authTokenClass;
    private static final String[] strings;

    public void handle(RequestEvent evt) {
        Session session = evt.getSession();
        session.setOption(strings[6], (switchUiMsgClass == null ? (switchUiMsgClass = classForName(strings[9])) : switchUiMsgClass));
        session.bind((switchUiMsgClass == null ? (switchUiMsgClass = classForName(strings[9])) : switchUiMsgClass), this);
    }

    public void handle(SwitchUiMsg message) {
        // The token must be read before the next line invalidates the session, because
        // invalidation discards its attributes.
        AuthToken authToken = (AuthToken) message.getRequestContext().getHttpSessionAttribute((authTokenClass == null ? (authTokenClass = classForName(strings[4])) : authTokenClass).getName());
        message.getRequest().getSession().invalidate();
        // The redirect target is fixed by strings[7], and the objects added below travel with the
        // redirect.
        View view = new RedirectView(strings[7]);
        view.addObject(strings[2], authToken.getDomain());
        view.addObject(strings[5], authToken.getUsername());
        // The password is passed to the view as well, so the target can sign the user in again.
        view.addObject(strings[1], authToken.getPassword());
        // strings[6] serves both as the option name at registration and as a parameter value here.
        view.addObject(strings[0], strings[6]);
        view.addObject(strings[3], strings[8]);
        view.render(message.getRequest(), message.getResponse());
        message.setHandled();
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wraps the lookup failure as an Error with its cause attached.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes the obfuscated string constants.
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR.
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    private static String decryptString(char[] chars) {
        // The key depends on i % 5; for example, i = 9 gives key 107.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // The order of the entries is fixed, and handle reads indices 0 through 9.
        strings = (new String[] {
            decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars("")), decryptString(stringToChars(""))
        });
    }

}

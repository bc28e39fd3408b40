/*
 * Accepts a user name only when the control connection is already SSL-wrapped. In that case it
 * stores the name as a session option and replies 331. On a plain connection it replies 530 and
 * stores nothing. closeAccount runs first in both cases. The option key is built by this class's
 * own xorChars and decodeChars pair, whose keys differ from those of the parent classes.
 */
package com.elrorio.inet.ftp;


import com.elrorio.inet.StringVisitor;
import com.elrorio.inet.Session;
import com.elrorio.inet.StringMessage;
import com.elrorio.inet.util.connection.SSLSocketConnection;

/**
 * Accepts user names only on SSL/TLS secured control connections.
 */
public class TlsUserHandler extends TlsAuthHandler implements StringVisitor {

    /**
     * This key is built in a field initialiser. The user name is stored under it as the session
     * option.
     */
    private static final String sslOptionKey = decodeChars(xorChars(""));

    public TlsUserHandler(TlsConfig config) {
        super(config);
    }

    public void handle(StringMessage event) {

        Session session = event.getSession();

        closeAccount(session);
        if (session.getConnection() instanceof SSLSocketConnection) {
            session.setOption(sslOptionKey, event.getValue());
            reportErrorCode(session, 331);
        } else {
            reportErrorCode(session, 530);
        }
        event.setHandled();
    }

    private static char[] xorChars(String text) {
        char[] textChars = text.toCharArray();
        if (textChars.length == 1) {
            textChars[0] ^= 55;
        }
        return textChars;
    }

    private static String decodeChars(char[] textChars) {
        char[] chars = textChars;
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= ((i % 5) != 0)
                ? ((i % 5) != 1)
                ? ((i % 5) != 2)
                ? ((i % 5) != 3)
                ? 55
                : 32
                : 41
                : 127
                : 63;
        }
        return new String(chars).intern();
    }
}

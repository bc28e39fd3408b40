/*
 * Accepts a user name only while the control connection is an SSLSocketConnection, storing it as a
 * session option and replying 331. On a plain connection the name is refused with 530. Account
 * options are cleared first in both cases, so a refused attempt also drops any earlier name. The
 * TLS upgrade itself comes from TlsAuthHandler.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.Session;
import com.elrorio.inet.OtherStringArgCommand;
import com.elrorio.inet.util.connection.SSLSocketConnection;

public class UserHandler extends TlsAuthHandler {

    /**
     * Session key for the user name, decoded with this class's own key table.
     */
    private static final String userNameOption;

    public UserHandler(SessionContext context) {
        super(context);
    }

    public void handleUserName(OtherStringArgCommand request) {
        Session session = request.getSession();
        clearAccountOptions(session);
        // The check uses the connection's current type, so it reflects any upgrade or downgrade
        // made earlier in the session.
        if (session.getConnection() instanceof SSLSocketConnection) {
            session.setOption(userNameOption, request.getArgument());
            sendMessage(session, 331);
        } else {
            sendMessage(session, 530);
        }
        request.setHandled();
    }

    static {
        userNameOption = xorDecode(toKeyChars(""));
    }

    // Single-character constants get an extra XOR before the main decoding.
    private static char[] toKeyChars(String dummy) {
        char[] dummyChars = dummy.toCharArray();
        if (dummyChars.length == 1) {
            // A one-character constant gets 0x48 here and 0x52 at index 0 in xorDecode, a net XOR
            // of 0x1A.
            dummyChars[0] ^= 0x48;
        }
        return dummyChars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        int length = encoded.length;
        for (int i = 0; i < length; ++i) {
            int key;
            // Keys repeat every five characters, so indexes 0 and 5 both use 0x52.
            switch (i % 5) {
                case 0:
                    key = 0x52;
                    break;
                case 1:
                    key = 0x37;
                    break;
                case 2:
                    key = 0x07;
                    break;
                case 3:
                    key = 0x16;
                    break;
                default:
                    key = 0x48;
                    break;
            }
            decoded[i] ^= key;
        }
        return new String(decoded).intern();
    }
}

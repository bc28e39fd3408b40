/*
 * Visits ThreeFieldMessage requests. After beginRequest, a CredentialsParameter goes to handleFile
 * and any other message gets sendFailure. handleFile rejects a request that carries a new
 * password. Otherwise it dispatches an ExchangeEvent, then authenticates and either accepts the
 * user for the requested service or sends error 11.
 */
package com.elrorio.inet;

public class ResponseHandler extends AuthHandler implements RequestVisitor {
    public ResponseHandler(String session) {
        super(session);
    }

    public void visit(ThreeFieldMessage message) {
        Session session = message.getSession();
        beginRequest(session);

        if (message instanceof CredentialsParameter) {
            handleFile((CredentialsParameter)message);
        } else {
            // Messages without credentials are refused with the flag false and are never
            // authenticated.
            sendFailure(session, messages, false);
        }

        // Marked handled on both branches, after handleFile has already marked the credentials in
        // its finally block.
        message.setHandled();
    }

    private void handleFile(CredentialsParameter param) {
        Session session = param.getSession();
        String login = param.getUserName();
        String password = param.getPassword();

        try {
            // A non-null new password leads straight to rejection; the finally block still marks
            // the request handled.
            if (param.getNewPassword() != null) {
                rejectUser(session, login, messages);
                return;
            }

            ExchangeEvent event = new ExchangeEvent(session, login, password);
            // Dispatched before authenticate, so listeners see every attempt that gets this far,
            // whether or not it later succeeds.
            event.dispatch();

            boolean accepted = authenticate(session, login, password, null);
            if (accepted) {
                acceptUser(session, login, param.getServiceName());
            } else {
                sendError(session, 11, errorText);
            }
        } catch (Exception cause) {
            // Any exception from the event, authenticate, acceptUser or sendError turns into a
            // rejection. An exception thrown by rejectUser itself still propagates.
            rejectUser(session, login, messages);
        } finally {
            param.setHandled();
        }
    }

    private static final String[] messages = {
        decodeString(encodeChars(""))
    };

    private static final String errorText = decodeString(encodeChars(""));

    // Reverses the XOR masking applied to the string constants.
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 6; break;
                case 1: key = 3; break;
                case 2: key = 14; break;
                case 3: key = 2; break;
                default: key = 126; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

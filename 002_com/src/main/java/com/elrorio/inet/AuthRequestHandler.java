/*
 * Handles authentication commands for a session along two paths. An AuthRequest without a password
 * is offered to listeners as a RequestEvent and then checked by loginWithKey with no key. An
 * AuthCommand imports a public key and sends a challenge; it then either answers with a key reply
 * or sends a signature over the block from buildAuthRequest and logs in with that key. Each path
 * marks its command handled in a finally block, and handleRequest marks it again after dispatch.
 * Failures end in processCommands with errorMessages, or in sendError with code 11 and labels[0].
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class AuthRequestHandler extends AbstractSessionHandler2 {

    /**
     * Assigned in the static block rather than inline because it reuses labels[2]; static
     * initialisers run in textual order, so labels is already built when that block runs.
     */
    private static final String errorMessages[];

    /**
     * labels[0] is the text sent with error code 11, labels[1] is the second argument of every
     * BytesCodec2.writeString call, and labels[2] is written into the signed block and reused in
     * errorMessages.
     */
    private static final String[] labels = { decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")) };

    static {
        errorMessages = new String[] { decodeString(decodeChars("")), labels[2] };
    }

    public AuthRequestHandler(String prompt) {
        super(prompt);
    }

    /**
     * notifyOnce runs before dispatch. AuthRequest is tested first, so a command that is an
     * instance of both types takes the simple path. Any other command type gets errorMessages
     * through sendCommands with false.
     */
    public void handleRequest(TripleBytesCommand command) {
        Session session = command.getSession();
        notifyOnce(session);
        if (command instanceof AuthRequest)
            handleSimpleAuth((AuthRequest) command);
        else if (command instanceof AuthCommand)
            handleKeyAuth((AuthCommand) command);
        else
            sendCommands(session, errorMessages, false);
        command.setHandled();
    }

    private void handleSimpleAuth(AuthRequest authRequest) {
        Session session = authRequest.getSession();
        String user = authRequest.getFirstString();
        String usernameBytes = authRequest.getUsernameText();
        try {
            // Only a null password leads to a login attempt; a non-null password goes straight to
            // processCommands without calling loginWithKey.
            if (authRequest.getPasswordText() == null) {
                (new RequestEvent(session, user, usernameBytes)).throwIfUnhandled();
                // A null PublicKey together with the username text selects the keyless login
                // check.
                if (loginWithKey(session, user, usernameBytes, (PublicKey) null))
                    handleLogin(session, user, authRequest.getSecondString());
                else
                    sendError(session, 11, labels[0]);
            } else {
                processCommands(session, user, errorMessages);
                return;
            }
        } catch (Exception e) {
            processCommands(session, user, errorMessages);
            return;
        } finally {
            // The finally block also runs on both early returns, so the request is marked handled
            // on every path.
            authRequest.setHandled();
        }
        return;
    }

    /**
     * The steps run in a fixed order: key import, then challenge, then either a key reply or
     * signature verification. An exception at any step skips everything after it.
     */
    private void handleKeyAuth(AuthCommand authCommand) {
        Session session = authCommand.getSession();
        String user = authCommand.getFirstString();
        String password = authCommand.getSecondString();
        try {
            KeyImportRequest keyImportRequest = new KeyImportRequest(session, authCommand.getUser(), authCommand.getPassword());
            PublicKey publicKey = keyImportRequest.send().getKey();
            ChallengeSender challengeSender = new ChallengeSender(session, user, publicKey);
            challengeSender.send();
            // Without a token the handler only sends the key reply and does not log in; with a
            // token it verifies a signature and then logs in.
            if (authCommand.getToken() == null) {
                sendKeyReply(session, authCommand);
            } else {
                // The signed block takes the command's second string as its service field, plus
                // the user bytes and password bytes.
                byte data[] = buildAuthRequest(session, user, password, authCommand.getUserBytes(), authCommand.getPassword());
                SignatureSender signatureSender = new SignatureSender(session, data, authCommand.getToken(), publicKey);
                signatureSender.send();
                // The username text is null here, so the login check depends on the key that
                // passed the signature step.
                if (loginWithKey(session, user, (String) null, publicKey))
                    handleLogin(session, user, authCommand.getSecondString());
                else
                    sendError(session, 11, labels[0]);
            }
        } catch (HandleException e) {
            processCommands(session, user, errorMessages);
            return;
        } catch (Throwable e) {
            sendError(session, 11, labels[0]);
            return;
        } finally {
            authCommand.setHandled();
        }
    }

    /**
     * Builds the byte block in this order: session bytes, a raw byte 50, user, service, labels[2],
     * a true flag, usernameBytes, passwordBytes. The verifying side must build the same sequence
     * for the signature to match.
     */
    private byte[] buildAuthRequest(Session session, String user,
            String service, byte usernameBytes[], byte passwordBytes[])
            throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte sessionId[] = SessionOptions.getThirdBytes(session);
        BytesCodec2.writeBytes(sessionId, out);
        UnsignedByte.writeRaw(50, out);
        BytesCodec2.writeString(user, labels[1], out);
        BytesCodec2.writeString(service, labels[1], out);
        BytesCodec2.writeString(labels[2], labels[1], out);
        BooleanWrapper.writeFlag(true, out);
        BytesCodec2.writeBytes(usernameBytes, out);
        BytesCodec2.writeBytes(passwordBytes, out);
        return out.toByteArray();
    }

    /**
     * Wraps the command's user and password in a PacketEnvelope and sends it as one frame.
     */
    private void sendKeyReply(Session session, AuthCommand authCommand) {
        PacketEnvelope authPacket = new PacketEnvelope(session, authCommand.getUser(), authCommand.getPassword());
        Frame frame = authPacket.toFrame();
        frame.send();
    }

    /**
     * Only a one-character input is XORed here, with 18; decodeString then XORs index 0 again with
     * 3.
     */
    private static char[] decodeChars(String raw) {
        char[] chars = raw.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 18;
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5; index 7 uses the key
     * for 7 % 5 = 2. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 3;
                    break;
                case 1:
                    chars[i] ^= 29;
                    break;
                case 2:
                    chars[i] ^= 120;
                    break;
                case 3:
                    chars[i] ^= 113;
                    break;
                default:
                    chars[i] ^= 18;
                    break;
            }
        }
        return new String(chars).intern();
    }
}

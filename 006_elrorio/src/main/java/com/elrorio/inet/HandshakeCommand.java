/*
 * Authenticates a session by sending a user authentication request built from the session's user
 * and password, then reading and checking the reply. onStart first registers a handler class under
 * code 60, and execute then builds the request, sends it through that handler, reads the response
 * and passes it to checkResponse. A prompt reply becomes a PromptException, and every other reply
 * is judged by the superclass. clone copies the command through the copy constructor.
 */
package com.elrorio.inet;

import com.elrorio.inet.serial.ProtocolException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HandshakeCommand extends AbstractProtocolTask {

    public HandshakeCommand() {
    }

    public HandshakeCommand(HandshakeCommand other) {
        super(other);
    }

    public Object clone() {
        return new HandshakeCommand(this);
    }

    protected void onStart() {
        super.onStart();
        // The handler class is resolved only on the first start and cached in the static field;
        // super.onStart runs before registration.
        handler.register(60, handlerClass == null ? (handlerClass = HandshakeCommand.loadClass(handlerClassName)) : handlerClass);
    }

    protected void execute() throws Exception {
        // Build, send, then read: the response is awaited only after the request has gone out.
        final AbstractMessage message = buildMessage();
        handler.send(message);
        final AbstractMessage response = readResponse();
        checkResponse(response);
    }

    protected void checkResponse(AbstractMessage response) throws ProtocolException {
        // A prompt reply is raised as an exception carrying the prompt text instead of being
        // treated as success or handed to the superclass.
        if (response instanceof PromptMessage) {
            final String prompt = ((PromptMessage) response).getPromt();
            throw new PromptException(prompt);
        }
        super.checkResponse(response);
    }

    private AbstractMessage buildMessage() throws IOException {
        ByteArrayOutputStream infoBuff = new ByteArrayOutputStream();
        // The payload is a false boolean followed by the password bytes written by BytesCodec2,
        // encoded with the charset named in charsetName.
        BooleanIO.FALSE.write(infoBuff);
        BytesCodec2.write(session.getPassword().getBytes(charsetName), infoBuff);
        return new UserAuthRequest(session.getUser(), address, commandId, infoBuff.toByteArray());
    }

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError whose cause is the lookup
     * failure.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * These constants are computed when the class loads, through the two helpers below.
     */
    private static final String charsetName = charsToString(stringToChars(""));
    public static final String commandId = charsToString(stringToChars(""));
    static Class handlerClass;
    private static final String handlerClassName = charsToString(stringToChars(""));

    /**
     * Only a one-character input is masked here; longer inputs pass to charsToString unchanged.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x54;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key picked by its index mod 5, so indices 0 and 5 share a
     * key; the result is interned.
     */
    private static String charsToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

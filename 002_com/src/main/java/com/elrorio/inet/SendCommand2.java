/*
 * A transfer task that sends the connection's user and password and checks the reply. onStart
 * registers message id 60 with the channel. execute builds an AuthPacket and sends it, then reads
 * and checks the response. A PromptPacket reply is turned into a PromptException, and any other
 * reply goes to the parent's checkResponse.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SendCommand2 extends AbstractTransferTask {

    /**
     * Static fields initialize in textual order; this one calls only static methods, so it does
     * not depend on the fields declared later.
     */
    public static final String RESPONSE_KEY = decodeString(toCharsForDecoding(""));

    public SendCommand2() {
    }

    /**
     * Used by clone, which builds a copy through this constructor instead of Object.clone.
     */
    public SendCommand2(SendCommand2 other) {
        super(other);
    }

    public Object clone() {
        return new SendCommand2(this);
    }

    protected void onStart() {
        super.onStart();
        // Registration runs after super.onStart. The class for id 60 is looked up by name once and
        // kept in cachedClass.
        channel.registerMessage(60, cachedClass != null ? cachedClass : (cachedClass = loadClass(className)));
    }

    protected void execute() throws Exception {
        // The request is sent before the response is read, and the check runs only after a
        // response arrives.
        Packet request = createRequest();
        channel.send(request);

        Packet response = readResponse();
        checkResponse(response);
    }

    protected void checkResponse(Packet response) throws MissingPromptException {
        // A prompt is handled before super.checkResponse, so the parent check never sees a
        // PromptPacket.
        if (response instanceof PromptPacket) {
            String promt = ((PromptPacket) response).getPromt();
            throw new PromptException(promt);
        }
        super.checkResponse(response);
    }

    private Packet createRequest()
            throws IOException {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The payload is a false BooleanWrapper followed by the password bytes written through
        // BytesCodec2.writeBytes.
        BooleanWrapper.FALSE.write(output);

        // String.getBytes with a charset name throws UnsupportedEncodingException, an IOException,
        // if ENCODING is not a supported charset.
        byte[] bytes = connection.getPassword().getBytes(ENCODING);
        BytesCodec2.writeBytes(bytes, output);

        return new AuthPacket(
                connection.getUser(),
                remoteName, RESPONSE_KEY,
                output.toByteArray());
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original as cause, so
     * callers have no checked exception to handle.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Strings are stored XOR-obfuscated and decoded once when the class is loaded.
    private static char[] toCharsForDecoding(String s) {
        // Only a one-char input has its char XORed with a fixed value.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x20;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // Each char is XORed with a key cycling through five values by index mod 5, then the
        // string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String ENCODING = decodeString(toCharsForDecoding(""));
    /**
     * Package-visible and null until onStart loads it for the first time; after that it is shared
     * by all instances.
     */
    static Class cachedClass;
    private static final String className = decodeString(toCharsForDecoding(""));
}

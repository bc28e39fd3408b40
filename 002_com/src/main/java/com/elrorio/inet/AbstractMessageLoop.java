/*
 * Runs a prompt-and-reply exchange over the task's channel. onStart registers a handler class
 * under code 60, then execute sends one initial packet and answers each PromptRequest with the
 * subclass's handleMessage. The loop stops when a packet that is not a prompt arrives, or when the
 * task is canceled. The handler class is loaded by name once and kept in a static field shared by
 * every instance. The string constants are built in the static initializer by xorDecode, which
 * XORs each char with a key that cycles every five positions.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class AbstractMessageLoop extends AbstractTransferTask {

    public static final String MESSAGE_TYPE;
    protected static final String MESSAGE_SUBTYPE;

    /**
     * Holds the loaded handler class; it is null until the first onStart loads it. The
     * check-then-assign is not synchronized, so two first calls may both load it, and both get the
     * same Class.
     */
    static Class handlerClass;

    private static final String[] strings;

    static {
        String[] s = new String[2];
        MESSAGE_SUBTYPE = xorDecode(toXorChars(""));
        MESSAGE_TYPE = xorDecode(toXorChars(""));
        s[0] = xorDecode(toXorChars(""));
        s[1] = xorDecode(toXorChars(""));
        strings = s;
    }


    protected AbstractMessageLoop() {
    }

    protected AbstractMessageLoop(AbstractMessageLoop source) {
        super(source);
    }


    protected void onStart() {
        super.onStart();

        // Registration runs only after the superclass start logic has finished.
        channel.register(60, handlerClass == null ? (handlerClass = loadClass(strings[1])) : handlerClass);
    }

    protected void execute() throws Exception {
        Packet request = createInitialMessage();

        channel.send(request);

        // Because this is a do-while, the first response is read even if the task was canceled
        // before the loop began.
        do {
            Packet packet = readResponse();

            // Any packet that is not a prompt ends the exchange: it goes to checkResponse and
            // execute returns without sending anything more.
            if(!(packet instanceof PromptRequest)) {
                checkResponse(packet);
                return;
            }

            Packet response = handleMessage((PromptRequest)packet);

            channel.send(response);
        }
        while(canceled.isFalse());
    }


    protected abstract Packet handleMessage(PromptRequest request) throws IOException;


    protected Packet createInitialMessage() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        BytesCodec2.writeString("", bo);
        BytesCodec2.writeString("", bo);

        return new AuthPacket(AccessDeniedResponse.get(), remoteName, MESSAGE_TYPE, bo.toByteArray());
    }


    /**
     * Accepts only PromptRequest. Any other packet raises MissingPromptException, whose message
     * appends the packet's string form.
     */
    protected void validateMessage(Packet message) throws MissingPromptException {
        if(message instanceof PromptRequest)
            return;

        throw new MissingPromptException(strings[0] + message);
    }

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException x) {
            // Rethrows the checked ClassNotFoundException as NoClassDefFoundError, with the
            // original kept as the cause.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(x);
        }
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();

        // Only a one-char input is pre-XORed here. Together with the index-0 key in xorDecode,
        // that char is XORed with 89 ^ 17 = 72 overall.
        if(c.length == 1)
            c[0] = (char)(c[0] ^ 89);

        return c;
    }

    private static String xorDecode(char[] s) {
        char[] d = s;
        int len = s.length;

        // The key depends on i % 5 and cycles 17, 53, 75, 87, 89; for example, index 7 gives 7 % 5
        // = 2, so key 75. The array is changed in place, since d aliases s, and the result is
        // interned.
        for(int i = 0; i < len; ++i)
            s[i] ^= (char)((i % 5) == 0 ? 17 : ((i % 5) == 1 ? 53 : ((i % 5) == 2 ? 75 : ((i % 5) == 3 ? 87 : 89))));

        return new String(d).intern();
    }
}

/*
 * Handles ranged reads of file data on a session. handle(RequestEvent) binds this handler to the
 * session and registers the three shared codecs. handle(RangedDataEvent) resolves the event's
 * handle to a TransferStream, reads the requested range, and replies under the event's request id
 * with the data, an empty acknowledgement or an error.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.ServiceStopAction;

public class RequestHandler3 extends AbstractFileEventHandler implements ConnectionHandler2, RangedDataEventHandler {

    /**
     * One static array that every handler instance shares and that handle(RequestEvent) registers
     * on each session.
     */
    private static final ServiceStopAction[] codecs = {
            new RangedDataCodec(),
            new DataCommandCodec(),
            new LevelCommandCodec()
    };

    public void handle(RequestEvent event) {
        Session session = event.getSession();

        // Binds this handler under the class loaded from BIND_NAME, which is cached after the
        // first load.
        session.bind(cachedClass == null ? (cachedClass = getClass(BIND_NAME)) : cachedClass, this);

        registerCodecs(session, codecs);
    }

    /**
     * Reads length bytes from offset. Non-null data goes back as a DataCommand, null sends a
     * SizedCommand carrying 1, and any Throwable, such as a failed resolve or cast, sends one
     * carrying 4.
     */
    public void handle(RangedDataEvent event) {

        Session session = event.getSession();

        try {

            TransferStream stream = (TransferStream) new FileResolver(session, event.getHandle()).resolve().getStream();
            byte[] data = stream.readChunk(event.getOffset(), event.getLength());
            if (data != null) {
                sendWithData(session, event.getRequestId(), data);
            } else {
                sendAck(session, event.getRequestId());
            }

        } catch (Throwable e) {
            sendError(session, event.getRequestId());
        } finally {
            // Runs on every path, even when sendError itself throws, so the event is always marked
            // handled.
            event.setHandled();
        }
    }

    protected void sendWithData(Session session, long id, byte[] data) {
        new DataCommand(session, id, data).send();
    }

    protected void sendAck(Session session, long id) {
        new SizedCommand(session, id, 1).send();
    }

    protected void sendError(Session session, long id) {
        new SizedCommand(session, id, 4).send();
    }

    private static final String BIND_NAME = decrypt(decodeChars(""));

    // String constant decoding

    static Class cachedClass;

    static Class getClass(String className) {

        try {
            // A missing class is rethrown as NoClassDefFoundError with the cause kept.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)
                    new NoClassDefFoundError().initCause(e);
        }

    }

    private static char[] decodeChars(String enc) {
        // Only a one-char input is changed, by XOR with 0x0D.
        char[] chars = enc.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x0D;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        // XORs each char with the key for its index mod 5, then interns the result.
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            char k;
            switch (i % 5) {
            case 0: k = 0x63; break;
            case 1: k = 0x3F; break;
            case 2: k = 0x3C; break;
            case 3: k = 0x5D; break;
            default: k = 0x0D; break;
            }
            chars[i] = (char) (c ^ k);
        }
        return new String(chars).intern();
    }
}

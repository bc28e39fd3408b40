/*
 * Looks up a file named by a request's text, relative to the session's resolved location. It
 * replies with the file's attributes, with code 2 when the file does not exist, or with code 4 on
 * any error. handle binds this object to a lazily loaded class and adds three shared codec
 * listeners.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileEntry;

public class FileLookupHandler extends AbstractFileEventHandler implements ConnectionHandler2, TextPayloadCommand.Handler {

    private static final MessageCodec7[] CHAIN_HANDLERS = {
        new DataMessageCodec(),
        new SimpleMessageCodec(),
        new LongIntMessageCodec()
    };

    @Override
    public void handle(RequestEvent event) {
        Session session = event.getSession();
        session.bind(cachedClass == null ? (cachedClass = loadClass(TYPE_NAME)) : cachedClass, this);
        addListeners(session, CHAIN_HANDLERS);
    }

    @Override
    public void handle(TextPayloadCommand request) {
        Session session = request.getSession();
        try {
            FileEntry file = resolveFile(session).getFile(request.getPayloadText());

            if (file.exists()) {
                sendFileInfo(session, request.getRequestId(), file);
            } else {
                sendNotFound(session, request.getRequestId());
            }
        } catch (Throwable e) {
            sendError(session, request.getRequestId());
        } finally {
            request.setHandled();
        }
    }

    protected void sendFileInfo(Session session, long service, FileEntry file) {
        new TargetedCommand(session, service, new FileAttributes(file.asFileInfo())).send();
    }

    /**
     * Code 2 marks a missing file, as distinct from code 4 in sendError.
     */
    protected void sendNotFound(Session session, long service) {
        new SizedCommand(session, service, 2).send();
    }

    protected void sendError(Session session, long service) {
        new SizedCommand(session, service, 4).send();
    }

    /**
     * Null until the first handle call loads it.
     */
    static Class cachedClass;
    private static final String TYPE_NAME = decodeString(toXorChars(""));

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is pre-XORed, with 0x7c; decodeString then also applies 0x2b at
     * index 0.
     */
    private static char[] toXorChars(String name) {
        char[] chars = name.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x7c;
        }

        return chars;
    }

    // XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        char[] decoded = chars;

        for (int i = 0, length = decoded.length; i < length; i++) {
            char symbol = decoded[i];
            int mask;
            // The mask cycles by position modulo 5; for example, index 8 gives 3 and so mask 0x46.
            switch (i % 5) {
                case 0:
                    mask = 0x2b;
                    break;
                case 1:
                    mask = 0x45;
                    break;
                case 2:
                    mask = 0x5b;
                    break;
                case 3:
                    mask = 0x46;
                    break;
                default:
                    mask = 0x7c;
                    break;
            }

            decoded[i] = (char) (symbol ^ mask);
        }

        return new String(decoded).intern();
    }

}

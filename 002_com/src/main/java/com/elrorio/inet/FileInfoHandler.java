/*
 * Answers a retrieve request with the attributes of the file behind a handle. handle binds this
 * object to a lazily loaded class and adds three codec listeners. handleRetrieve resolves the
 * handle through FileResolver, casts the target to TransferStream and replies with that file's
 * attributes. Any failure instead sends a sized reply with code 4.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.FileEntry;

public class FileInfoHandler extends AbstractFileEventHandler implements FileInfoListener {

    /**
     * Codec listeners shared by every session this handler serves.
     */
    private static final MessageCodec7[] CHAIN_HANDLERS = {
        new TimestampBytesCodec(),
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
    public void handleRetrieve(RetrieveEvent event) {
        Session session = event.getSession();
        try {
            FileEntry file = ((TransferStream) new FileResolver(session, event.getHandle()).resolve().getTarget()).getFile();
            sendFileInfo(session, event.getRequestId(), file);
        } catch (Throwable e) {
            sendStatus(session, event.getRequestId());
        } finally {
            event.setHandled();
        }
    }

    protected void sendFileInfo(Session session, long service, FileEntry file) {
        // Wraps the file's asFileInfo in FileAttributes and addresses the reply by the request id.
        new TargetedCommand(session, service, new FileAttributes(file.asFileInfo())).send();
    }

    protected void sendStatus(Session session, long service) {
        new SizedCommand(session, service, 4).send();
    }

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
     * Only a one-character input is pre-XORed, with 0x8; decodeString then also applies 0x22 at
     * index 0.
     */
    private static char[] toXorChars(String name) {
        char[] chars = name.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x8;
        }

        return chars;
    }

    // XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        char[] decoded = chars;

        for (int i = 0, length = decoded.length; i < length; i++) {
            char symbol = decoded[i];
            int mask;
            // The mask cycles by position modulo 5; for example, index 6 gives 1 and so mask 0x16.
            switch (i % 5) {
                case 0:
                    mask = 0x22;
                    break;
                case 1:
                    mask = 0x16;
                    break;
                case 2:
                    mask = 0x59;
                    break;
                case 3:
                    mask = 0x24;
                    break;
                default:
                    mask = 0x8;
                    break;
            }

            decoded[i] = (char) (symbol ^ mask);
        }

        return new String(decoded).intern();
    }

}

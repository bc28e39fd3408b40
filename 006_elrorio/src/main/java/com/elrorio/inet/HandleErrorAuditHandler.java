package com.elrorio.inet;

import com.elrorio.util.io.Codec2;

import com.elrorio.util.event.HandleException;

public class HandleErrorAuditHandler extends DataFileHandler implements ConnectionHandler2 {
    private static final ProtocolCodecType[] handlers;
    private static final String[] strings;
    static Class cachedClass;

    static {
        {
            strings = new String[]
                    {
                            decode(prepare("")),
                            decode(prepare("")),
                            decode(prepare("")),
                            decode(prepare(""))
                    };
            handlers = new ProtocolCodecType[]
                    {
                            new SizedDataCodec(),
                            new LongIntMessageCodec()
                    };
        }
    }

    public void handle(final RequestEvent e) {
        final Session session = e.getSession();
        session.bind(cachedClass == null ?
                (cachedClass = loadClass(strings[0])) :
                cachedClass, this);
        registerAll(session, handlers);
    }

    protected void logEvent(final Session session, final long id) {
        new DataTransferMessage(session, id, 0, "", "").send();
    }

    protected void logFailure(final Session session, final long id,
                              final Throwable e) {
        if (e instanceof HandleException) {
            new DataTransferMessage(session, id, 3, strings[1], strings[3])
                    .send();
        } else {
            new DataTransferMessage(session, id, 4, strings[2], strings[3])
                    .send();
        }
    }

    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Flips the single character of a one-character constant before decoding.
    private static char[] prepare(final String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= '\u0014';
        }
        return c;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(final char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '\u004D';
                    break;
                case 1:
                    key = '\u0005';
                    break;
                case 2:
                    key = '\u0018';
                    break;
                case 3:
                    key = '\u000B';
                    break;
                default:
                    key = '\u0014';
            }
            c[i] ^= key;
        }
        return String.valueOf(c).intern();
    }
}

package com.elrorio.inet;

import com.elrorio.util.io.Codec2;

import com.elrorio.util.event.PermissionException;

public class PermissionAuditHandler extends KeyedDataFileHandler implements ConnectionHandler2 {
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
                            new CompoundMessageCodec(),
                            new LongIntMessageCodec()
                    };
        }
    }

    public void handle(final RequestEvent e) {
        final Session session = e.getSession();
        session.bind(cachedClass == null ?
                (cachedClass = loadClass(strings[3])) :
                cachedClass, this);
        registerAll(session, handlers);
    }

    protected void logEvent(final Session session, final long id) {
        new DataTransferMessage(session, id, 0, "", "").send();
    }

    protected void logFailure(final Session session, final long id,
                              final Throwable e) {
        if (e instanceof PermissionException) {
            new DataTransferMessage(session, id, 3, strings[2], strings[0]).send();
        } else {
            new DataTransferMessage(session, id, 4, strings[1], strings[0]).send();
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
            c[0] ^= '\u003E';
        }
        return c;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(final char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '\u000B';
                    break;
                case 1:
                    key = '\u0043';
                    break;
                case 2:
                    key = '\u007D';
                    break;
                case 3:
                    key = '\u0051';
                    break;
                default:
                    key = '\u003E';
            }
            c[i] ^= key;
        }
        return String.valueOf(c).intern();
    }
}

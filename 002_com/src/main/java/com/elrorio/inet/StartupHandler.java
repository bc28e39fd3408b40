package com.elrorio.inet;

/**
 * Binds itself to the session and replies with a
 * <code>TwoPartPacket</code>.
 */
public class StartupHandler extends BindingHandler2 implements ConnectionHandler2 {

    /**
     * Binds this handler to the session of the event
     * and registers its codecs.
     *
     * @param pkg the event
     */
    public void handle(final RequestEvent pkg) {
        final Session session = pkg.getSession();

        final Class type = cachedClass33 == null ? cachedClass33 = loadClass2(strings[2]) : cachedClass33;
        session.bind(type, this);

        registerCodecs(session, codecs);
    }

    /**
     * Sends the reply packet.
     *
     * @param e the current session
     * @param transferSize the value passed on to the reply
     */
    protected void scheduleTask(final Session e,
                                final long transferSize) {
        new TwoPartPacket(e, transferSize, TAR_PACKAGE_INTEGRITY_STATUS,
            strings[1], strings[0]).fire();
    }

    private static char[] prepare(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 94;
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= strockking[i % 5];
        }
        return new String(chars).intern();
    }

    static Class loadClass2(final String name) {
        try {
            try {
                return Class.forName(name);
            } catch (final java.lang.ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (final java.lang.Throwable e) {
            throw rethrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T { throw (T) t; }

    /** Codecs for this handler */
    private static final ProtocolCodecType[] codecs =
            new ProtocolCodecType[] {
                new LongBytesCodec(),
                new RangeMessageCodec()
            };
     /** Event repsonse code */
    private static final int TAR_PACKAGE_INTEGRITY_STATUS = 8;
    private static final int[] strockking = { 73, 96, 65, 10, 94 };
    static Class cachedClass33;
    private static final String[] strings = new String[] {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))
    };

}

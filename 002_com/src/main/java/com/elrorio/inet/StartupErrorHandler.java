package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Binds itself to the session and replies with a
 * <code>TwoPartPacket</code>, also on errors.
 */
public class StartupErrorHandler extends ErrorAwareBindingHandler implements ConnectionHandler2 {

    /**
     * Binds this handler to the session of the event
     * and registers its codecs.
     *
     * @param pkg the event
     */
    public void handle(final RequestEvent pkg) {
        final Session session = pkg.getSession();
        session.bind(cachedClass == null ? cachedClass = loadClass(strings[3]) : cachedClass, this);

        registerCodecs(session, codecs);
    }

    /**
     * Sends the reply packet.
     *
     * @param e the current session
     * @param size the value passed on to the reply
     */
    protected void scheduleTask(final Session e, final long size) {
        new TwoPartPacket(e, size, TAR_PACKAGE_STARTED, "", "").fire();
    }

    /**
     * Sends the error reply packet.
     *
     * @param e the current session
     * @param buffsize the value passed on to the reply
     * @param cascadingError the error that occurred
     */
    protected void sendErrorReply(final Session e,
                                  final long buffsize,
                                  final Throwable cascadingError) {
        if(cascadingError instanceof HandleException) {
            new TwoPartPacket(e, buffsize, TAR_PACKAGE_INTEGRITY_FAILED,
              strings[1], strings[0]).fire();
        } else {
            new TwoPartPacket(e, buffsize, TAR_PACKAGE_UNEXPECTED_ERROR,
              strings[2], strings[0]).fire();
        }

    }

    private static char[] toXorChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 24;
        }
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= xorKeys[i % 5];
        }
        return new String(chars).intern();
    }

    static Class loadClass(final String name) {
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
                new LongBytesCodec3(),
                new RangeMessageCodec()
            };
    /** Event repsonse code */
    private static final int TAR_PACKAGE_INTEGRITY_FAILED = 3;
    /** Event repsonse code */
    private static final int TAR_PACKAGE_UNEXPECTED_ERROR = 4;
    /** Event repsonse code */
    private static final int TAR_PACKAGE_STARTED = 0;

    /** Xor keys */
    private static final int[] xorKeys = { 27, 63, 18, 104, 24 };
    private static final String[] strings = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
    static Class cachedClass;

}

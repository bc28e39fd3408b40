package com.elrorio.inet;

import com.elrorio.inet.k.FileTarget;

import java.io.IOException;

/**
 * Maps an error response to an error event.
 */
public final class ErrorResponseHandler extends ProtocolBase {

    /**
     * Returns the event signature handled by the
     * instruction handler.
     *
     * @return the event signature this handler
     * binds to
     */
    public Class getEventClass() {
        return cachedClass == null ? cachedClass = loadClass(strings) : cachedClass;
    }

    /**
     * Raises the error carried by the response as an exception.
     *
     * @param request the error response
     * @param dest the target
     */
    public void write(final FileRequest request, final FileTarget dest)
            throws IOException {
        checkKind(request);
        throw new IOException(((ErrorResponse)request).getMessage());
    }

    private static char[] toChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 96;
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= strockking[i % 5];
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

    private static final int[] strockking = { 66, 95, 122, 7, 96 };
    static Class cachedClass;

    private static final String strings = decode(toChars(""));

}

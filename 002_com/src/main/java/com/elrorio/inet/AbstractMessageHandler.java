/*
 * Base for handlers that attach themselves to a session and run work for it. handle binds this
 * handler to the event's session under a class that is resolved by name on first use and then kept
 * in a static field. dispatch wraps the session in a new ExecutionTask and runs it.
 * stripLineEnding trims one trailing CRLF or LF from a buffer. The constructor rejects negative
 * sequence numbers, using a message text built in the static initializer.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

public abstract class AbstractMessageHandler extends CommonEventContext implements ConnectionHandler2 {

    protected static final byte[] EMPTY_BYTES = new byte[0];

    private static final String[] strings;
    protected static final String SEPARATOR;
    protected static final String PREFIX;
    protected static final byte[] LF_BYTES = new byte[] { 10 };
    protected static final byte[] CRLF_BYTES = new byte[] { 13, 10 };
    protected static final byte[] LINE_END_BYTES = CRLF_BYTES;

    protected final long sequenceNumber;

    /**
     * Filled by the first bindTo call through loadClass and reused by later calls.
     */
    static Class handlerClass;

    // Reverses the XOR obfuscation of a string literal
    private static String decode(char ac[]) {
        // The key is five chars long and is applied by position modulo 5, so char 5 uses the same
        // key char as char 0.
        for (int i = 0, j = ac.length; i < j; i++)
            ac[i] = (char) (ac[i] ^ "sZ\006DD".charAt(i % 5));

        // Interning makes equal results share one String instance.
        return (new String(ac)).intern();
    }

    private static char[] toChars(String s) {
        char ac[] = s.toCharArray();
        // A one-char input is XORed here and then XORed again with key char 0 in decode.
        if (ac.length == 1)
            ac[0] = (char) (ac[0] ^ 0x44);
        return ac;
    }

    static {
        // These run at class load, before any constructor, so strings[0] is ready as the assertion
        // message and strings[1] as the class name for bindTo.
        String[] ac = new String[2];
        PREFIX = decode(toChars(""));
        SEPARATOR = decode(toChars(""));
        ac[0] = decode(toChars(""));
        ac[1] = decode(toChars(""));
        strings = ac;
    }

    public AbstractMessageHandler(long sequenceNumber) {
        // Zero is accepted and only negative values fail.
        Assert.greaterOrEqual(sequenceNumber, 0L, strings[0]);
        this.sequenceNumber = sequenceNumber;
    }

    static Class loadClass(String classNameString) {
        Class theClass = null;
        try {
            theClass = Class.forName(classNameString);
        } catch (ClassNotFoundException cnfe) {
            // The checked exception becomes an Error with the cause kept, so callers need no
            // throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
        return theClass;
    }

    public void handle(RequestEvent message) {
        bindTo(message.getSession());
    }

    protected void bindTo(Session session) {
        Class hClass = handlerClass == null ? (handlerClass = loadClass(strings[1]))
                : handlerClass;
        // The session keys the binding by class, so this handler is registered under the resolved
        // class.
        session.bind(hClass, this);
    }

    protected void dispatch(Session session) throws HandleException {
        // A new task is built on every call, and a HandleException from execute passes straight to
        // the caller.
        new ExecutionTask(this, session).execute();
    }

    protected void stripLineEnding(Buffer data) {
        // CRLF is checked first because a buffer ending in CRLF also ends in LF, and testing LF
        // first would leave the CR behind; for a 7-byte buffer ending in CRLF this deletes 5 to 7,
        // and only one line ending is ever removed.
        if (data.endsWith(CRLF_BYTES))
            data.delete(data.getLength() - CRLF_BYTES.length, data.getLength());
        else if (data.endsWith(LF_BYTES))
            data.delete(data.getLength() - LF_BYTES.length, data.getLength());
    }
}

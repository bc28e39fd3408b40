/*
 * On each request event, binds this handler into the event's session under a class resolved by
 * name, then registers a fixed set of three codecs on that same session. Failures are answered by
 * building a DataTransferMessage for the session and request id and sending it at once, with code
 * 3 for a HandleException and code 4 for anything else. The resolved class is kept in a static
 * field after the first lookup. The string table is filled once at class initialization by a
 * per-character XOR routine.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Binds itself to a session, registers its codecs there and answers failures with an error message.
 *
 */
public class CodecErrorHandler extends FileUploadHandler implements ConnectionHandler2 {
    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Creates a new instance of this class.
     */
    public CodecErrorHandler() {
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        // Binding comes before codec registration. The class is looked up by name only while
        // cachedClass is still null, and later events reuse the stored Class.
        session.bind(cachedClass == null ? (cachedClass = classForName(strings[3])) : cachedClass, this);
        registerAll(session, codecs2);
    }

    /**
     * Sends an error message back for the given failure.
     *
     * @param session Session
     * @param id      id
     * @param error   error
     */
    protected void sendFailure(Session session, long id, Throwable error) {
        // HandleException and its subclasses select code 3 with strings[0]. Any other Throwable,
        // and also a null error (instanceof is false for null), selects code 4 with strings[1].
        // Both branches pass strings[2] last.
        if (error instanceof HandleException) {
            new DataTransferMessage(
                    session, id, 3, strings[0], strings[2]).send();
        } else {
            new DataTransferMessage(
                    session, id, 4, strings[1], strings[2]).send();
        }
    }

    /**
     * Wraps the checked ClassNotFoundException as the cause of a NoClassDefFoundError, so callers
     * such as handle need no throws clause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    //~ Static Fields/Initializers -------------------------------------------------------------------------------------

    private static final ProtocolCodecType[] codecs2 = {
            new DataPacketCodec(), new DataMessageCodec3(), new LongIntMessageCodec(),
    };

    /**
     * Shared by every instance; it is null until the first handle call resolves strings[3].
     */
    static Class cachedClass;
    private static final String[] strings = {
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")),
    };

    /**
     * Only a one-character input is XORed here, with 0x2e. Empty and longer inputs pass to decode
     * unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] temp = string.toCharArray();
        if (temp.length == 1) {
            temp[0] ^= 0x2e;
        }
        return temp;
    }

    private static String decode(char[] temp) {
        // The key cycles by index modulo 5 through five constants. For example, index 6 gives 6 %
        // 5 == 1 and key 0x18. An empty array skips the loop entirely.
        for (int i = 0, n = temp.length; i < n; i++) {
            temp[i] ^= (i % 5 == 0) ?
                    0x00000037 :
                    (i % 5 == 1) ?
                            0x00000018 :
                            (i % 5 == 2) ?
                                    0x00000017 :
                                    (i % 5 == 3) ?
                                            0x00000003 :
                                            0x0000002E;
        }
        // Interning returns the canonical String instance, so reference comparisons with other
        // interned equal strings hold.
        return new String(temp).intern();
    }
}

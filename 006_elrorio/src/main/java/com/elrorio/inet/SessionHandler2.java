/*
 * Handler bound to a session like the other connection handlers, with a data codec and a long-int
 * codec. onBinaryDataRequest builds a TransformFactory from the request bytes and takes the
 * handler it creates. If there is one, it unbinds it, then replies with status 0. A
 * HandleException instead gets a code 4 reply, and the request is marked handled on every exit.
 */
package com.elrorio.inet;

public class SessionHandler2 extends AccountBinding implements BinaryDataVisitor, ConnectionHandler2 {

    /**
     * Codecs shared by all sessions and registered by handle.
     */
    private static final ProtocolCodecType[] handlers = new ProtocolCodecType[] { new DataMessageCodec(), new LongIntMessageCodec() };
    private static final String className = decode(toXorChars(""));

    static Class cachedType;

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        // The bind key is loaded by name on first use and cached afterwards.
        session.bind(cachedType == null ? (cachedType = loadClass(className)) : cachedType, this);
        registerAll(session, handlers);
    }

    public void onBinaryDataRequest(BinaryDataRequest request) {
        Session session = request.getSession();
        try {
            AutoUnbindingHandler handler = new TransformFactory(session, request.getData()).create().getHandler();
            // A null handler still counts as success, and the reply is sent with nothing to
            // unbind.
            if (handler != null) {
                handler.unbind();
            }
            // Sent only if creating and unbinding did not throw.
            sendNotification(session, request.getRequestId());
        } catch (com.elrorio.util.event.HandleException e) {
            // no such handle: SSH_FX_FAILURE
            new SizedCommand(session, request.getRequestId(), 4).send();
        } finally {
            // Runs on every exit, including exceptions that are not a HandleException and
            // therefore pass on to the caller.
            request.setHandled();
        }
    }

    /**
     * Code 0 is the success reply for the request id.
     */
    protected void sendNotification(Session session, long correlationId) {
        new SizedCommand(session, correlationId, 0).send();
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    /**
     * Only a single char is changed, by XOR with 0x42.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    /**
     * Index mod 5 picks the key, with 0x5c at indexes 2 and 3; the result is interned.
     */
    private static String decode(char[] chars) {
        char[] buffer = chars;
        int len = buffer.length;
        int idx = 0;
        while (len > idx) {
            int key;
            char c = buffer[idx];
            switch (idx % 5) {
            case 0: {
                key = 0x7a;
                break;
            }
            case 1: {
                key = 0x62;
                break;
            }
            case 2: {
                key = 0x5c;
                break;
            }
            case 3: {
                key = 0x5c;
                break;
            }
            default:
                key = 0x42;
            }

            len = len;
            buffer[idx] = (char) (c ^ key);
            ++idx;
        }
        return new String(buffer).intern();
    }

}

/*
 * Accepts a session whose peer identification is major version 2 or 1.99, registers codecs, binds
 * itself to the session and starts the handshake. It then negotiates one algorithm name per
 * category by matching the client and server key-exchange lists. initialiseSession stores each
 * match as a session option, and the create methods later read those options, look up a factory in
 * a registry and derive keys with deriveKey, so initialiseSession must run before any of them.
 * Text events go to a ContextHandler registered under the event's text, at most once per session,
 * and an error is sent for an unknown name or a repeated request.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AlgorithmNegotiator extends AbstractSessionHandler implements MessageHandler2, ProcessTask.Handler {
    /**
     * Codec factories registered on each accepted session, after the inherited DEFAULT_CODECS.
     */
    protected static final ProtocolCodecType[] FACTORIES = new ProtocolCodecType[]{
            new RawPayloadCodec(),
            new BytesCodec()
    };
    /**
     * Session option key that handle sets once a named handler has run; while it is set, every
     * later text event on that session takes the error path.
     */
    protected static final String PROCESSED_OPTION = decodeString(prepareKey(""));

    /**
     * Maps a handler name to its ContextHandler; the keys are the exact texts matched in handle,
     * and registering a name a second time replaces the first handler.
     */
    private final Map handlers = new HashMap();
    /**
     * Filled on first use by bindClasses with the class named by encodedStrings[12], and shared by
     * all instances.
     */
    static Class cachedClass;

    public AlgorithmNegotiator(Class[] ignoredCommands) {
        super(ignoredCommands);
    }

    public void register(String name, ContextHandler handler) {
        Assert.notNull(name);
        Assert.notNull(handler);
        handlers.put(name, handler);
    }

    public void unregister(String name) {
        handlers.remove(name);
    }

    /**
     * Returns null when no handler is registered under the name.
     */
    public ContextHandler getHandler(String name) {
        return (ContextHandler) handlers.get(name);
    }

    public String[] getHandlerNames() {
        Collection names = handlers.keySet();
        // The array is a snapshot of the key set in HashMap iteration order, which has no defined
        // sequence; later register calls don't change it.
        return (String[]) (String[]) names.toArray(new String[names.size()]);
    }

    public void handleRequest(ProcessTask task) {
        Session session = task.getSession();
        // A rejected session leaves the task unhandled, and nothing else is done.
        if (isAcceptable(session)) {
            attachSessionData(session);
            configure(session);
            bindClasses(session);
            new RequestEvent(this, session).fire();
            beginHandshake(session);
            // The task is marked handled only after the handshake has started, so an exception in
            // any earlier step leaves it unhandled.
            task.setHandled();
        }
    }

    public void handle(TextEvent event) {
        Session session = event.getSession();
        // Either option on the session blocks a new handler; PROCESSED_OPTION is set below after a
        // successful dispatch.
        if (session.getOption(PROCESSED_OPTION) == null &&
                session.getOption(encodedStrings[15]) == null) {
            ContextHandler handler = (ContextHandler) handlers.get(event.getText());
            if (handler != null) {
                // The requested name is sent back before the handler runs.
                new BytesCommand(session, event.getText()).send();
                handler.handle(session);
                // Set only after handler.handle returns, so a handler that throws leaves the
                // session able to try again.
                session.setOption(PROCESSED_OPTION, Boolean.TRUE);
            } else {
                // Unknown name gives error code 7, and the session stays unprocessed, so another
                // name may follow.
                sendError(session, 7, encodedStrings[13]);
            }
            event.setHandled();
        } else {
            // Error code 2 answers any request that comes after one has been served, or when
            // option 15 is set.
            sendError(session, 2, encodedStrings[14]);
            event.setHandled();
        }
    }

    // Accepts major version 2 and the 1.99 compatibility version
    protected boolean isAcceptable(Session session) {
        boolean ret;
        try {
            // Any RuntimeException from the lookup or the getters, such as a missing
            // identification, counts as a rejection.
            IdentificationString id = BaseOptions.getHandler(session);
            if (2 == id.getMajor()) {
                // For example 2.0 passes here and 1.99 passes below, while 1.5 and 3.0 are
                // rejected.
                ret = true;
            } else ret = id.getMajor() == 1 && id.getMinor() == 99;
        } catch (RuntimeException ex) {
            ret = false;
        }
        return ret;
    }

    protected void configure(Session session) {
        registerOptions(session, DEFAULT_CODECS);
        registerOptions(session, FACTORIES);
    }

    protected void bindClasses(Session session) {
        super.bindClasses(session);
        // super binds first; the class is loaded on first use and cached in the static field, and
        // a missing class surfaces as NoClassDefFoundError from loadClass94.
        session.bind(cachedClass == null ? (cachedClass = loadClass94(encodedStrings[12])) : cachedClass, this);
    }

    protected void initialiseSession(Session session) {
        // Both key-exchange messages must already be stored as options; if either is absent, the
        // getters below throw NullPointerException.
        MultiPartMessage serverKex =
                (MultiPartMessage) session.getOption(encodedStrings[11]);
        MultiPartMessage clientKex =
                (MultiPartMessage) session.getOption(encodedStrings[5]);

        // Each of the ten parts takes the first match between the client and server lists; the
        // flag is true for the first eight parts and false for the last two. The stored ids are
        // read back later: part three by createSendContext, part four by createReceiveContext,
        // parts five and six by the key-state methods, and parts seven and eight by the MAC
        // methods.
        session.setOption(encodedStrings[8], findFirstMatch(clientKex.getFirstPartStrings(), serverKex.getFirstPartStrings(), true));
        session.setOption(encodedStrings[9], findFirstMatch(clientKex.getSecondPartStrings(), serverKex.getSecondPartStrings(), true));
        session.setOption(encodedStrings[10], findFirstMatch(clientKex.getThirdPartStrings(), serverKex.getThirdPartStrings(), true));
        session.setOption(encodedStrings[7], findFirstMatch(clientKex.getFourthPartStrings(), serverKex.getFourthPartStrings(), true));
        session.setOption(encodedStrings[4], findFirstMatch(clientKex.getFifthPartStrings(), serverKex.getFifthPartStrings(), true));
        session.setOption(encodedStrings[2], findFirstMatch(clientKex.getSixthPartStrings(), serverKex.getSixthPartStrings(), true));
        session.setOption(encodedStrings[0], findFirstMatch(clientKex.getSeventhPartStrings(), serverKex.getSeventhPartStrings(), true));
        session.setOption(encodedStrings[6], findFirstMatch(clientKex.getEighthPartStrings(), serverKex.getEighthPartStrings(), true));
        session.setOption(encodedStrings[3], findFirstMatch(clientKex.getNinthPartStrings(), serverKex.getNinthPartStrings(), false));
        session.setOption(encodedStrings[1], findFirstMatch(clientKex.getTenthPartStrings(), serverKex.getTenthPartStrings(), false));
    }

    protected CipherContext2 createSendContext(Session session) {
        String codecId = (String) session.getOption(encodedStrings[10]);
        // The id stored from part three selects the factory; an id not in commandRegistry gives
        // null and a NullPointerException on the next line.
        CommandHandler5 factory = (CommandHandler5) commandRegistry.get(codecId);
        // Key and IV lengths come from the factory, and the letter picks which derived value is
        // produced: 'C' for the key and 'A' for the IV in this direction.
        byte[] key = deriveKey(session, factory.getKeyLength(), 'C');
        byte[] iv = deriveKey(session, factory.getIvLength(), 'A');
        return factory.createSendCipher(key, iv);
    }

    protected CipherContext2 createReceiveContext(Session session) {
        String codecId = (String) session.getOption(encodedStrings[7]);
        CommandHandler5 factory = (CommandHandler5) commandRegistry.get(codecId);
        // The receive direction uses part four's id and the letters 'D' and 'B' instead of the
        // send letters.
        byte[] key = deriveKey(session, factory.getKeyLength(), 'D');
        byte[] iv = deriveKey(session, factory.getIvLength(), 'B');
        return factory.createReceiveCipher(key, iv);
    }

    protected KeyContext createSendKeyState(Session session) {
        String keyId = (String) session.getOption(encodedStrings[4]);
        PacketFactory factory = (PacketFactory) responseRegistry.get(keyId);
        // Part five's id selects the factory and 'E' the derived key; the receive side uses part
        // six and 'F'.
        byte[] key = deriveKey(session, factory.getKeyLength(), 'E');
        return factory.create(key);
    }

    protected KeyContext createReceiveKeyState(Session session) {
        String keyId = (String) session.getOption(encodedStrings[2]);
        PacketFactory factory = (PacketFactory) responseRegistry.get(keyId);
        byte[] key = deriveKey(session, factory.getKeyLength(), 'F');
        return factory.create(key);
    }

    protected PacketMac createSendState(Session session) {
        String hmacId = (String) session.getOption(encodedStrings[0]);
        EventHandlerEntry entry = (EventHandlerEntry) eventRegistry.get(hmacId);
        // Part seven's id picks the entry for outbound packets; createReceiveState uses part
        // eight.
        return entry.createOutbound();
    }

    protected PacketMac createReceiveState(Session session) {
        String hmacId = (String) session.getOption(encodedStrings[6]);
        EventHandlerEntry entry = (EventHandlerEntry) eventRegistry.get(hmacId);
        return entry.createInbound();
    }

    static Class loadClass94(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // Turns the checked ClassNotFoundException into an unchecked error that keeps the
            // original exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError()
                    .initCause(ex);
        }
    }

    private static final String[] encodedStrings;

    static {
        // Sixteen option keys and messages, filled once when the class loads and referenced by
        // index throughout the class.
        encodedStrings = new String[16];

        encodedStrings[0] = decodeString(prepareKey(""));

        encodedStrings[1] = decodeString(prepareKey(""));

        encodedStrings[2] = decodeString(prepareKey(""));

        encodedStrings[3] = decodeString(prepareKey(""));

        encodedStrings[4] = decodeString(prepareKey(""));

        encodedStrings[5] = decodeString(prepareKey(""));

        encodedStrings[6] = decodeString(prepareKey(""));

        encodedStrings[7] = decodeString(prepareKey(""));

        encodedStrings[8] = decodeString(prepareKey(""));

        encodedStrings[9] = decodeString(prepareKey(""));

        encodedStrings[10] = decodeString(prepareKey(""));

        encodedStrings[11] = decodeString(prepareKey(""));

        encodedStrings[12] = decodeString(prepareKey(""));

        encodedStrings[13] = decodeString(prepareKey(""));

        encodedStrings[14] = decodeString(prepareKey(""));

        encodedStrings[15] = decodeString(prepareKey(""));
    }

    // Adjusts the first character of very short inputs before decoding
    private static char[] prepareKey(String text) {
        char[] chars = text.toCharArray();
        // Only a one-character input is changed, by XORing it in place with 63; longer or empty
        // input is returned as is.
        if (chars.length == 1) {
            char[] toXor = chars;
            int index = 0;
            char c = toXor[index];
            c ^= 63;
            toXor[index] = c;
        }
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] decoded = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] toXor = decoded;
            int index = i;
            char c = toXor[index];
            int xorValue;
            // The key value cycles with the index: index 7 gives 7 % 5 = 2 and an XOR with 120,
            // and index 9 falls to the default, 63.
            switch (i % 5) {
                case 0:
                    xorValue = 77;
                    break;
                case 1:
                    xorValue = 64;
                    break;
                case 2:
                    xorValue = 120;
                    break;
                case 3:
                    xorValue = 9;
                    break;
                default:
                    xorValue = 63;
                    break;
            }
            c ^= xorValue;
            toXor[index] = c;
        }
        // Interning makes equal decoded option keys the same String instance.
        return new String(decoded).intern();
    }
}

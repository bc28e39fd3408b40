/*
 * Takes sessions whose protocol version is 2.x or 1.99 and runs their setup in a fixed order. It
 * then routes one text command per session to a RequestHandler2 registered under that text. On
 * session start it picks algorithms from the client and server KexInitMessage options and stores
 * each chosen name as a session option. The create methods later read those names back to build
 * cipher states, MAC algorithms and encoders from factory registries, using keys derived with
 * per-purpose letters. So onSessionStart must run before any create method, and the option keys on
 * both sides must match.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.transport.CommandEventHandler;
import com.elrorio.inet.util.Codec;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Dispatches requests of version 2 sessions to registered handlers.
 */
public class RequestDispatcher2 extends AbstractSessionHandler implements CommandEventHandler {
    public RequestDispatcher2(Class[] handlerTypes) {
        super(handlerTypes);
    }

    /**
     * Registering an existing command name replaces its previous handler.
     */
    public void registerHandler(String command, RequestHandler2 handler) {
        Assert.notNull(command);
        Assert.notNull(handler);
        handlers.put(command, handler);
    }

    public void unregisterHandler(String command) {
        // Removing a name that is not registered does nothing.
        handlers.remove(command);
    }

    public RequestHandler2 findHandler(String command) {
        return (RequestHandler2)handlers.get(command);
    }

    public String[] getHandlerNames() {
        // Names come in HashMap iteration order, not in registration order. An empty registry
        // gives an empty array.
        Collection values = handlers.keySet();
        return (String[])values.toArray(new String[values.size()]);
    }

    public void handleRequest(SessionRequestEvent request)  {
        Session session = request.getSession();
        // Sessions that fail canHandle are left unmarked. For the others the order is prepare, add
        // codecs, bind events, SessionSetup, start, and only then setHandled.
        if ( canHandle(session) ) {
            prepareSession(session);
            initHandlers(session);
            bindEventClasses(session);
            new SessionSetup(RequestDispatcher2.this, session).execute();
            startSession(session);
            request.setHandled();
        }
    }

    public void handleCommand(BytesCommand command) {
        Session session = command.getSession();
        // A session that already ran a handler, or that has the strings2[6] option, is
        // disconnected with code 2. This allows at most one handled command per session.
        if ( session.getOption(HANDLED_OPTION) != null || session.getOption(strings2[6]) != null ) {
            disconnect(session, 2, strings2[5]);
        } else {
            // Lookup is an exact match on the command text.
            RequestHandler2 handler = (RequestHandler2)handlers.get(command.getText());
            if ( handler != null ) {
                // DataEvent fires before the handler runs. HANDLED_OPTION is set only after handle
                // returns, so if handle throws, the option stays unset.
                new DataEvent(session, command.getText()).fire();
                handler.handle(session);
                session.setOption(HANDLED_OPTION, Boolean.TRUE);
            } else {
                // An unregistered command disconnects the session with code 7.
                disconnect(session, 7, strings2[7]);
            }
        }
        // Reached in every branch, including both disconnects.
        command.setHandled();
    }

    protected boolean canHandle(Session session) {
        boolean canHandle = false;
        try {
            // Example: 2.0 and 2.5 pass, 1.99 passes, and 1.5 fails. A HandleException leaves the
            // result false.
            ProtocolVersion version = BaseOptions.getProtocolVersion(session);
            canHandle = 2 == version.getMajor()
                  || ( version.getMajor() == 1 && version.getMinor() == 99 );
        } catch (HandleException e) {
            // version unavailable: the session is not handled here
        }
        return canHandle;
    }

    protected void initHandlers(Session session) {
        // The codecs for the constructor's handler types are added before the shared defaults.
        addCodecs(session, HANDLER_TYPES);
        addCodecs(session, defaultHandlers);
    }

    protected void bindEventClasses(Session session) {
        super.bindEventClasses(session);
        // The class named by strings2[4] is loaded on first use and then reused from the static
        // field.
        session.bind(
                handlerClass == null ?
                        ( handlerClass = loadClass12(strings2[4]) ) :
                        handlerClass,
                this
        );
    }

    protected void onSessionStart(Session session) {
        // Both KexInitMessage options must be present; if one is missing, the getter calls below
        // throw NullPointerException.
        KexInitMessage clientMessage = (KexInitMessage)
                session.getOption(strings2[14]);
        KexInitMessage serverMessage = (KexInitMessage)
                session.getOption(strings2[10]);
        // Each negotiate call gets the server list first and the client list second. The flag is
        // true for the eight algorithm categories and false only for the two language lists.
        session.setOption(
                strings2[15],
                negotiate(
                        serverMessage.getKexAlgorithms(),
                        clientMessage.getKexAlgorithms(),
                        true
                )
        );
        session.setOption(
                strings2[13],
                negotiate(
                        serverMessage.getHostKeyAlgorithms(),
                        clientMessage.getHostKeyAlgorithms(),
                        true
                )
        );
        session.setOption(
                strings2[0],
                negotiate(
                        serverMessage.getCiphersClientToServer(),
                        clientMessage.getCiphersClientToServer(),
                        true
                )
        );
        session.setOption(
                strings2[9],
                negotiate(
                        serverMessage.getCiphersServerToClient(),
                        clientMessage.getCiphersServerToClient(),
                        true
                )
        );
        session.setOption(
                strings2[2],
                negotiate(
                        serverMessage.getMacsClientToServer(),
                        clientMessage.getMacsClientToServer(),
                        true
                )
        );
        session.setOption(
                strings2[12],
                negotiate(
                        serverMessage.getMacsServerToClient(),
                        clientMessage.getMacsServerToClient(),
                        true
                )
        );
        session.setOption(
                strings2[1],
                negotiate(
                        serverMessage.getCompressionsClientToServer(),
                        clientMessage.getCompressionsClientToServer(),
                        true
                )
        );
        session.setOption(
                strings2[3],
                negotiate(
                        serverMessage.getCompressionsServerToClient(),
                        clientMessage.getCompressionsServerToClient(),
                        true
                )
        );
        session.setOption(
                strings2[8],
                negotiate(
                        serverMessage.getLanguagesClientToServer(),
                        clientMessage.getLanguagesClientToServer(),
                        false
                )
        );
        session.setOption(
                strings2[11],
                negotiate(
                        serverMessage.getLanguagesServerToClient(),
                        clientMessage.getLanguagesServerToClient(),
                        false
                )
        );
    }

    protected CipherState createSendState(Session session) {
        // Reads the client-to-server cipher name chosen in onSessionStart. The cipher key uses
        // letter 'C' and the IV uses 'A'; the receive side uses 'D' and 'B'.
        String name = (String) session.getOption(strings2[0]);
        CipherStateFactory factory =
                (CipherStateFactory) cipherFactories.lookup(name);
        return factory.createSendState(
                deriveKey(session, factory.getKeyLength(), 'C'),
                deriveKey(session, factory.getIvLength(), 'A')
        );
    }

    protected CipherState createRecvState(Session session) {
        String name = (String) session.getOption(strings2[9]);
        CipherStateFactory factory =
                (CipherStateFactory) cipherFactories.lookup(name);
        return factory.createRecvState(
                deriveKey(session, factory.getKeyLength(), 'D'),
                deriveKey(session, factory.getIvLength(), 'B')
        );
    }

    protected MacAlgorithm createSendKey(Session session) {
        // Uses the client-to-server MAC name from onSessionStart, with key letter 'E'.
        String name = (String) session.getOption(strings2[2]);
        MacAlgorithmFactory factory =
                (MacAlgorithmFactory) macFactories.lookup(name);
        return factory.create(deriveKey(session, factory.getKeyLength(), 'E'));
    }

    protected MacAlgorithm createRecvKey(Session session) {
        // Uses the server-to-client MAC name, with key letter 'F'.
        String name = (String) session.getOption(strings2[12]);
        MacAlgorithmFactory factory =
                (MacAlgorithmFactory) macFactories.lookup(name);
        return factory.create(deriveKey(session, factory.getKeyLength(), 'F'));
    }

    protected Encoder2 createSendSeq(Session session) {
        // The encoder comes from the client-to-server compression name, so it needs onSessionStart
        // to have stored that option.
        String name = (String) session.getOption(strings2[1]);
        Encoder2Factory factory =
                (Encoder2Factory) encoderFactories.lookup(name);
        return factory.createSendEncoder();
    }

    protected Encoder2 createRecvSeq(Session session) {
        // The encoder comes from the server-to-client compression name chosen in onSessionStart.
        String name = (String) session.getOption(strings2[3]);
        Encoder2Factory factory =
                (Encoder2Factory) encoderFactories.lookup(name);
        return factory.createRecvEncoder();
    }

    /**
     * Set in handleCommand after a handler succeeds, and checked there to refuse any further
     * command.
     */
    protected static final String HANDLED_OPTION = decodeString(decodeChars(""));
    /**
     * One static array, so the same codec instances are added to every session.
     */
    protected static final Codec[] defaultHandlers = {
            new BytesPacketSerializer(),
            new ByteArrayMessageCodec()
    };

    /**
     * Maps command text to RequestHandler2. It is filled by registerHandler and read by
     * handleCommand and findHandler.
     */
    private final Map handlers = new HashMap();

    static Class handlerClass;

    /**
     * A missing class becomes a NoClassDefFoundError, with the ClassNotFoundException attached as
     * its cause.
     */
    static Class loadClass12(String className) {
    		Class result = null;
            try {
                result = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
            return result;

    }
    
    private static final String[] strings2;

    static {
        // Entries 0, 9, 2, 12, 1 and 3 are option keys written in onSessionStart and read back by
        // the create methods; 4 is a class name, 5 to 7 cover disconnect and command checks, and 8
        // and 10 to 15 are other session option keys.
        String[] decoded = new String[16];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        decoded[3] = decodeString(decodeChars(""));
        decoded[4] = decodeString(decodeChars(""));
        decoded[5] = decodeString(decodeChars(""));
        decoded[6] = decodeString(decodeChars(""));
        decoded[7] = decodeString(decodeChars(""));
        decoded[8] = decodeString(decodeChars(""));
        decoded[9] = decodeString(decodeChars(""));
        decoded[10] = decodeString(decodeChars(""));
        decoded[11] = decodeString(decodeChars(""));
        decoded[12] = decodeString(decodeChars(""));
        decoded[13] = decodeString(decodeChars(""));
        decoded[14] = decodeString(decodeChars(""));
        decoded[15] = decodeString(decodeChars(""));
        strings2 = decoded;
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] decodeChars(String input) {
        // For a one-character input, 0x75 is applied here and 0x7a at index 0 in decodeString.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x75;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decodeString(char[] chars) {
        // The input array is overwritten and the result interned.
        char[] copy = chars;
        int len = copy.length;
        for (int i = 0; i < len; i++) {
            char x = copy[i];
            int key;
            // Example: index 11 gives 11 % 5 = 1 and key 0x9.
            switch (i % 5) {
                default: key = 0x75; break;
                case 3: key = 0x16; break;
                case 1: key = 0x9; break;
                case 2: key = 0x37; break;
                case 0: key = 0x7a; break;
            }
            copy[i] = (char) (x ^ key);
        }
        return new String(copy).intern();
    }
}

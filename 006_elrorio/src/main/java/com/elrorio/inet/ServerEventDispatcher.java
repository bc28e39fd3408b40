/*
 * Prepares each new session and then serves its protocol events. handle(Session) registers the
 * default codecs, stores a per-session response map and sequence generator as options, notifies
 * registered listeners, and finally binds this object as handler for six event classes. Later
 * handlers rely on those options: assignSequence draws from the sequence, while storeResponse and
 * lookupResponse share the response map under its lock. The extended data handler finds a
 * registered connection through ConnectionLookup and replies according to whether the lookup
 * succeeds.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ServerEventDispatcher extends OptionContext implements ContextHandler, HexVisitor, ExtendedDataPacketHandler, SequenceAssignEvent.Handler, ConnectionLookup.Handler, ConnectionRegistration.Handler, DigestEventHandler {

    /**
     * Option keys used by handle(Session) to store the sequence and response map; every reader of
     * those options must use the same keys.
     */
    protected static final String SEQUENCE_OPTION = decode(prepareChars(""));
    protected static final String RESPONSE_MAP_OPTION = decode(prepareChars(""));

    /**
     * Resolved the first time bindHandlers needs them and reused afterwards; an unsynchronized
     * race only repeats a lookup that yields the same class.
     */
    static Class firstBoundClass;
    static Class secondBoundClass;
    static Class thirdBoundClass;
    static Class fourthBoundClass;
    static Class fifthBoundClass;
    static Class sixthBoundClass;

    private static final String[] STRINGS = {
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars(""))
    };

    /**
     * One set of codec instances shared by every session and passed to registerOptions in
     * handle(Session).
     */
    protected static final ProtocolCodecType[] DEFAULT_HANDLERS = {
        new ValueCodec(),
        new TypedPayloadCodec(),
        new SequenceCodec(),
        new FileAttributesCodec(),
        new RangeDataParameterCodec(),
        new ProtocolCodec(
                new ProtocolHandler[] {
                        new DataPacketSerializer()
                }),
        new ChannelFailureCodec(),
        new LongPairMessageCodec(),
        new MessageSerializer(new TypedMessageCodec[] {
                new MessageCodec()
        }),
        new PacketSerializer(),
        new WindowAdjustCodec(),
        new MessageRegistry(new MessageType[] {}),
        new MessageCodec4(),
        new PacketCodec()
    };

    /**
     * A HashSet, so adding the same listener twice keeps one copy, and the order of notification
     * is not defined.
     */
    protected final Set listeners = new HashSet();

    public void addListener(ContextHandler contextHandler) {
        Assert.notNull(contextHandler);
        listeners.add(contextHandler);
    }

    public void removeListener(ContextHandler contextHandler) {
        listeners.remove(contextHandler);
    }

    public ContextHandler[] getListeners() {
        // toArray returns a new array, so callers can iterate over it while the set changes.
        return (ContextHandler[]) (ContextHandler[]) listeners.toArray(new ContextHandler[listeners.size()]);
    }

    /**
     * Options are set before listeners are notified, and handlers are bound last; the method
     * always returns true.
     */
    public boolean handle(Session session) {
        registerOptions(session, DEFAULT_HANDLERS);

        session.setOption(RESPONSE_MAP_OPTION, new HashMap());
        // The upper bound equals Integer.MAX_VALUE.
        session.setOption(SEQUENCE_OPTION, new Sequence(0L, 2147483647L));

        notifyListeners(session);

        bindHandlers(session);
        return true;
    }

    /**
     * A PlainMessage is sent only when the flag is set, but the message is marked handled either
     * way.
     */
    public void visit(BytePayloadMessage consumer) {
        Session session = consumer.getSession();
        if (consumer.isFlag()) {
            new PlainMessage(session).send();
        }
        consumer.setHandled();
    }

    public void handle(HexDigestEvent e) {
        Session session = e.getSession();
        // Replies with a ByteRangeCommand carrying the event's offset, the value 3 and two table
        // strings, then marks the event handled.
        new ByteRangeCommand(session, e.getOffset(), 3L, STRINGS[1], STRINGS[0]).send();
        e.setHandled();
    }

    /**
     * If the connection is found and the packet is enabled, a SequencePacket with its channel id
     * is sent; if fire or getConnection throws HandleException and the packet is enabled, a
     * SizeRequest is sent instead. The finally block marks the packet handled on every path,
     * including other exceptions.
     */
    public void handle(ExtendedDataPacket extendedDataPacket) {
        Session session = extendedDataPacket.getSession();
        try {
            ProtocolConnection connection =
                    new ConnectionLookup(session, extendedDataPacket.getId()).fire().getConnection();
            if (extendedDataPacket.isEnabled()) {
                new SequencePacket(session, connection.getChannelId()).send();
            }
        } catch (HandleException e) {
            if (extendedDataPacket.isEnabled()) {
                new SizeRequest(session, extendedDataPacket.getId()).send();
            }
        } finally {
            extendedDataPacket.setHandled();
        }
    }

    public void assignSequence(SequenceAssignEvent gsssEvent) {
        Session session = gsssEvent.getSession();
        Sequence seq = (Sequence) session.getOption(SEQUENCE_OPTION);
        // The value comes from the Sequence stored on this session in handle(Session), so each
        // session counts on its own.
        gsssEvent.setSequence(seq.nextValue());
    }

    /**
     * Keys are Long boxes of the id, matching storeResponse; if nothing is stored under the id,
     * the event is left unchanged.
     */
    public void lookupResponse(ConnectionLookup packetResponse) {
        Session session = packetResponse.getSession();
        Map responseMap = (Map) session.getOption(RESPONSE_MAP_OPTION);
        synchronized (responseMap) {
            ProtocolConnection response = (ProtocolConnection)
                    responseMap.get(new Long(packetResponse.getId()));
            if (response != null) {
                packetResponse.setConnection(response);
            }
        }
    }

    /**
     * The first registration for an id wins: a later connection with the same id is not stored and
     * its event is not marked handled.
     */
    public void storeResponse(ConnectionRegistration packetResponseEvent) {
        Session session = packetResponseEvent.getSession();
        Map responseMap = (Map) session.getOption(RESPONSE_MAP_OPTION);
        synchronized (responseMap) {
            Long channelIdObj = new Long(packetResponseEvent.getConnection().getId());
            ProtocolConnection registeredResponse =
                    (ProtocolConnection) responseMap.get(channelIdObj);
            if (registeredResponse == null) {
                responseMap.put(channelIdObj, packetResponseEvent.getConnection());
                packetResponseEvent.setHandled();
            }
        }
    }

    /**
     * Each class is named by a STRINGS entry; a name that cannot be loaded raises
     * NoClassDefFoundError from classForName, and classes bound before it stay bound.
     */
    protected void bindHandlers(Session session) {
        session.bind(firstBoundClass == null ? (firstBoundClass = classForName(STRINGS[4])) : firstBoundClass, this);
        session.bind(secondBoundClass == null ? (secondBoundClass = classForName(STRINGS[3])) : secondBoundClass, this);
        session.bind(thirdBoundClass == null ? (thirdBoundClass = classForName(STRINGS[5])) : thirdBoundClass, this);
        session.bind(fourthBoundClass == null ? (fourthBoundClass = classForName(STRINGS[2])) : fourthBoundClass, this);
        session.bind(fifthBoundClass == null ? (fifthBoundClass = classForName(STRINGS[7])) : fifthBoundClass, this);
        session.bind(sixthBoundClass == null ? (sixthBoundClass = classForName(STRINGS[6])) : sixthBoundClass, this);
    }

    /**
     * Listeners must not add or remove listeners during this loop, because the HashSet iterator is
     * fail-fast.
     */
    protected void notifyListeners(Session session) {
        Iterator i = listeners.iterator();
        while (i.hasNext()) {
            ((ContextHandler) i.next()).handle(session);
        }
    }

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError with the original as cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // first step of decoding the obfuscated string constants
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by index mod 5, so index 8 uses the case 3
        // key; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

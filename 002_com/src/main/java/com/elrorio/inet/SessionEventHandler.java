/*
 * Sets up a session and answers its channel-bookkeeping events. initialize registers fourteen
 * codecs, stores a fresh channel map and a sequence counter as session options, lets each added
 * handler initialize the same session, and then binds six command classes to this object. The
 * event methods share that per-session state. Register events add a channel session under its id
 * unless the id is already taken, lookup events read it back, and sequence events draw the next
 * value. Data, notify and request events fire follow-up commands and then mark themselves handled.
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

public class SessionEventHandler extends AbstractEventHandler implements RequestHandler2, DataBlockVisitor, HexVisitor, HexCommandVisitor, SequenceVisitor, RegisterVisitor, LookupVisitor {

    protected static final String sequenceOptionKey;
    protected static final String mapOptionKey;
    /**
     * Built once in the static initializer, so every session this class initializes is given the
     * same codec instances.
     */
    protected static final Codec[] commandTypes;
    /**
     * Extra handlers run during initialize. Being a HashSet, adding the same handler twice keeps
     * one entry, and iteration order is unspecified.
     */
    protected final Set handlers;

    public SessionEventHandler() {
        handlers = new HashSet();
    }

    public void addHandler(RequestHandler2 handler) {
        Assert.notNull(handler);
        handlers.add(handler);
    }

    public void removeHandler(RequestHandler2 handler) {
        handlers.remove(handler);
    }

    public RequestHandler2[] getHandlers() {
        return (RequestHandler2[])handlers.toArray(new RequestHandler2[handlers.size()]);
    }

    public boolean initialize(Session session) {
        // Codecs and both options are set before the added handlers initialize, so the map and
        // sequence options already exist for them; this handler's own bindings come last.
        registerCodecs(session, commandTypes);
        session.setOption(mapOptionKey, new HashMap());
        // The upper bound equals Integer.MAX_VALUE.
        session.setOption(sequenceOptionKey, new Sequence(0L, 2147483647L));
        notifyHandlers(session);
        bindCommandClasses(session);
        return true;
    }

    public void handleDataEvent(DataBlockCommand e) {
        Session session = e.getSession();
        // Only flagged blocks fire a NamedFlagEvent, but every block is marked handled.
        if(e.isFlag())
            (new NamedFlagEvent(session)).fire();
        e.setHandled();
    }

    public void handleNotifyEvent(HexDataCommand e) {
        Session session = e.getSession();
        // Replies on the same channel; 3L and the two table strings are fixed arguments.
        RangeDataCommand2 notify = new RangeDataCommand2(session, e.getChannel(), 3L, strings[7], strings[6]);
        notify.fire();
        e.setHandled();
    }

    public void handleRequestEvent(HexDataEvent e) {
        Session session = e.getSession();

        try {
            // On success, a wanted reply carries the remote channel id of the session found. If
            // firing the lookup throws HandleException, the catch block replies to the request's
            // reply channel instead.
            ChannelSession channelSession = (new LookupEvent(session, e.getChannelId())).fire().getChannelSession();
            if(e.isReplyWanted()) (new LongValueCommand(session, channelSession.getRemoteChannelId())).fire();
        }
        
        catch (HandleException he) {
            if(e.isReplyWanted()) (new LongValueCommand2(session, e.getReplyChannel())).fire();
        }
        
        finally {
            // Marked handled whether the lookup succeeded or not, and whether or not a reply was
            // sent.
            e.setHandled();
        }       

    }

    public void handleSequenceEvent(SequenceEvent e) {
        // Draws from the Sequence that initialize stored; if getOption returns null for the key,
        // this throws NullPointerException.
        e.setValue(((Sequence)e.getSession().getOption(sequenceOptionKey)).nextValue());
    }

    public void handleLookupEvent(LookupEvent e) {
        Map map = (Map)e.getSession().getOption(mapOptionKey);
        
        ChannelSession channelSession = null;
        
        // Locking the map itself makes lookups and registrations on the same session run one at a
        // time.
        synchronized(map) {
            channelSession = (ChannelSession)map.get(new Long(e.getChannelId()));
            // An absent id leaves the event unchanged and not handled.
            if(channelSession != null)
                e.setChannelSession(channelSession);
        }
    }

    public void handleRegisterEvent(RegisterEvent e) {
        Map map = (Map)e.getSession().getOption(mapOptionKey);
        
        Long channel = null;
        synchronized(map) {
            channel = new Long(e.getChannelSession().getChannelId());
            
            // First registration wins. An id that is already present keeps its existing channel
            // session, and the event stays unhandled, so the handled state shows whether the entry
            // was added.
            if(((ChannelSession)map.get(channel)) == null) {
                map.put(channel, e.getChannelSession());
                e.setHandled();
            }
        }
        
    }

    protected void bindCommandClasses(Session session) {
        // Each class is loaded by name once, cached statically, and bound to this handler on the
        // session.
        session.bind(cachedClassOne == null?(cachedClassOne = loadClass(strings[3])):cachedClassOne, this);
        session.bind(cachedClassTwo == null?(cachedClassTwo = loadClass(strings[2])):cachedClassTwo, this);
        session.bind(cachedClassThree == null?(cachedClassThree = loadClass(strings[5])):cachedClassThree, this);
        session.bind(cachedClassFour == null?(cachedClassFour = loadClass(strings[0])):cachedClassFour, this);
        session.bind(cachedClassFive == null?(cachedClassFive = loadClass(strings[4])):cachedClassFive, this);
        session.bind(cachedClassSix == null?(cachedClassSix = loadClass(strings[1])):cachedClassSix, this);
    }

    protected void notifyHandlers(Session session) {
        RequestHandler2 handler;
        // The for header calls initialize after each assignment, so each handler in the set is
        // initialized once per call, in set iteration order.
        for(Iterator iterator = handlers.iterator(); iterator.hasNext(); handler.initialize(session))
            handler = (RequestHandler2)iterator.next();
    }

    static Class cachedClassOne;
    static Class cachedClassTwo;
    static Class cachedClassThree;
    static Class cachedClassFour;
    static Class cachedClassFive;
    static Class cachedClassSix;

    /**
     * Turns a missing class into NoClassDefFoundError, with the lookup failure as its cause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        
        catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static final String strings[];

    static {
        // The two option keys are decoded first, then the eight table strings; the codec array is
        // built only after strings is assigned.
        String as[] = new String[8];
        mapOptionKey = decryptString(toCharArrayXor(""));
        sequenceOptionKey = decryptString(toCharArrayXor(""));
        as[0] = decryptString(toCharArrayXor(""));
        as[1] = decryptString(toCharArrayXor(""));
        as[2] = decryptString(toCharArrayXor(""));
        as[3] = decryptString(toCharArrayXor(""));
        as[4] = decryptString(toCharArrayXor(""));
        as[5] = decryptString(toCharArrayXor(""));
        as[6] = decryptString(toCharArrayXor(""));
        as[7] = decryptString(toCharArrayXor(""));
        strings = as;
        // Indices 5 and 8 wrap nested serializer and payload codec arrays, and index 11 receives
        // an empty handler array.
        Codec acodec[] = new Codec[14];
        acodec[0] = new LongMessageCodec();
        acodec[1] = new DataPacketSerializer2();
        acodec[2] = new ExpiryCodec();
        acodec[3] = new AccountCodec();
        acodec[4] = new StatusCodec();
        acodec[5] = new CodecRegistry(new PacketSerializer[] {
            new DataPacketSerializer()
        });
        acodec[6] = new BinaryCodec();
        acodec[7] = new KeyExchangeReplyCodec();
        acodec[8] = new PacketRegistry(new PayloadCodec[] {
            new StreamPayloadCodec()
        });
        acodec[9] = new IdRecordCodec();
        acodec[10] = new DefaultCodec();
        acodec[11] = new MessageCodec5(new MessageHandler[0]);
        acodec[12] = new EmptyCodec();
        acodec[13] = new NullCodec();
        commandTypes = acodec;
    }

    /**
     * A one-character input gets an extra XOR with the default-case key before decoding.
     */
    private static char[] toCharArrayXor(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1) ac[0] = (char)(ac[0] ^ 'S');
        return ac;
    }

    // XOR-decodes an obfuscated string constant
    private static String decryptString(char ac[]) {
        // The key cycles by index modulo 5, the array is changed in place, and the interned result
        // lets equal constants share one instance.
        int i = 0;
        for(int j = ac.length; j > i; i++) {
            char c = ac[i];
            byte byte0;
            switch(i % 5) {
            case 0:
                byte0 = '\002';
            break;

            case 1:
                byte0 = '@';
            break;

            case 2:
                byte0 = '|';
            break;

            case 3:
                byte0 = '+';
            break;

            default:
                byte0 = 'S';
            break;
            }
            ac[i] = (char)(c ^ byte0);
        }

        return (new String(ac)).intern();
    }

}

/*
 * Sets up and serves sessions for one protocol id. On open it gives the session a MessageChannel,
 * a shared codec handler, two counters and its class bindings, then fires a RequestEvent and sends
 * the attribute map. After that, ReceivedEvent passes incoming messages through the channel,
 * QueryEvent pulls the next message out, and sequence, lookup and allocate requests draw on the
 * per-session state. All of that state lives in the session's options under keys from this class,
 * so the other handlers depend on onSessionOpen having run first.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.common.LookupHandler;

import com.elrorio.inet.mft.management.client.gui.ServiceStopAction;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.CommonEventContext;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionHandler extends CommonEventContext implements SequenceHandler, LookupHandler, SessionOpenEvent.Handler, ReceivedEvent.Handler, QueryEvent.Handler {

    /**
     * One CounterSerializer instance is registered into every session this class opens, so any
     * state it keeps is seen by all of them.
     */
    private static final CounterSerializer sharedHandler = new CounterSerializer();

    protected final int protocolId;

    /**
     * Passed to the MapEvent on every session open, so changes made here affect what later
     * sessions are given.
     */
    protected final Map attributes;

    protected final Logger logger;

    /**
     * Option key under which setupSession stores the session's MessageChannel.
     */
    protected static final String sessionKey;

    /**
     * Option key for the Sequence that handleSequence advances.
     */
    protected static final String sequenceKey;

    /**
     * Option key for the Sequence that numbers the values stored by handleAllocate.
     */
    protected static final String idKey;

    /**
     * These class constants are loaded by bindClasses on first use and then cached. There is no
     * lock, so a race only repeats a lookup.
     */
    static Class clientClass;

    static Class serverClass;

    static Class pingClass;

    static Class dataClass;

    static Class closeClass;

    private static final String[] strings;

    static {
        sequenceKey = xorDecode(toXorSeed(""));
        idKey = xorDecode(toXorSeed(""));
        sessionKey = xorDecode(toXorSeed(""));
        strings = new String[]{
            xorDecode(toXorSeed("")),
            xorDecode(toXorSeed("")),
            xorDecode(toXorSeed("")),
            xorDecode(toXorSeed("")),
            xorDecode(toXorSeed("")),
            xorDecode(toXorSeed("")),
            xorDecode(toXorSeed("")),
            xorDecode(toXorSeed(""))
        };
    }

    public SessionHandler(int protocolId) {
        this.protocolId = protocolId;
        this.attributes = new HashMap();
        // The logger is named by strings[7]. Only the two message handlers write to it, at INFO,
        // just before closing the session.
        this.logger = Logger.getLogger(strings[7]);
    }

    public String getAttribute(String key) {
        return (String) attributes.get(key);
    }

    public void setAttribute(String key, byte value[]) {
        Assert.notNull(key);
        Assert.notNull(value);
        attributes.put(key, value);
    }

    public void removeAttribute(String key) {
        attributes.remove(key);
    }

    public void onSessionOpen(SessionOpenEvent arg) {
        Session session = arg.getSession();
        // Sessions for any other protocol id are left alone, and their event is not marked
        // handled.
        if (matchesProtocol(arg.getProtocolId())) {
            // Runs first, so the channel is already stored when the bindings and the events below
            // let messages reach this handler.
            setupSession(session);
            registerHandler(session, sharedHandler);
            // Every open creates new Sequence objects, so each session counts independently of the
            // others.
            session.setOption(sequenceKey, new Sequence(1L, 2147483647L));
            session.setOption(idKey, new Sequence(0L, Long.MAX_VALUE));
            bindClasses(session);
            // Fired only after all options and bindings are in place, so its handlers see a fully
            // prepared session.
            new RequestEvent(this, session).fire();
            new MapEvent(session, protocolId, attributes).send();
            arg.setHandled();
        }
    }

    public void handle(ReceivedEvent arg) {
        Session session = arg.getSession();
        try {
            MessageChannel channel = (MessageChannel) session.getOption(sessionKey);
            // A missing channel or a message that is not an AbstractCommand makes this throw, and
            // the catch then closes the session.
            channel.send((AbstractCommand) arg.getMessage());
            // Redispatched only after the channel has accepted the message.
            new MessageDispatcher(session, arg.getMessage()).fire();
            arg.setHandled();
        } catch (Throwable t) {
            logger.log(Level.INFO, strings[0], t);
            session.close();
        }
    }

    public void handle(QueryEvent arg) {
        Session session = arg.getSession();
        try {
            MessageChannel channel = (MessageChannel) session.getOption(sessionKey);
            AbstractCommand message = channel.receive(session);
            new ResponseSender(session, message).fire();
            // Only reached when receive succeeds. On failure the query's message is never set.
            arg.setMessage(message);
        } catch (Throwable t) {
            logger.log(Level.INFO, strings[6], t);
            session.close();
        }
    }

    public void handleSequence(SequenceRequest arg) {
        // Relies on the Sequence that onSessionOpen stored, so each session has its own series of
        // values.
        Sequence seq = (Sequence) arg.getSession().getOption(sequenceKey);
        arg.setValue(seq.nextValue());
    }

    public void handleLookup(FileResolver arg) {
        // Reverses handleAllocate: the first 8 key bytes are read as a big-endian long and used as
        // the option key. If nothing is stored under it, the listener stays unset.
        long id = BigEndianBits.getLong(arg.getKey(), 0);
        BindingListener handler = (BindingListener) arg.getSession().getOption(new Long(id));
        if (handler != null)
            arg.setListener(handler);
    }

    public void handleAllocate(FileReader2 arg) {
        Session session = arg.getSession();
        Sequence seq = (Sequence) session.getOption(idKey);
        // Takes the next per-session id and stores the value under it. Id 5 comes back as the key
        // 00 00 00 00 00 00 00 05. The same key bytes can mean different values in different
        // sessions.
        long id = seq.nextValue();
        // Long keys share the option map with the String, Integer and Class keys. A later new Long
        // with the same number finds this entry because Long equality goes by value.
        session.setOption(new Long(id), arg.getValue());
        byte bytes[] = new byte[8];
        BigEndianBits.putLong(id, bytes, 0);
        arg.setKey(bytes);
    }

    protected boolean matchesProtocol(int protocolId) {
        return protocolId == this.protocolId;
    }

    protected void setupSession(Session session) {
        MessageChannel channel = new MessageChannel();
        session.setOption(sessionKey, channel);
    }

    protected void bindClasses(Session session) {
        session.bind(clientClass == null ? (clientClass = loadClass(strings[3])) : clientClass, this);
        session.bind(serverClass == null ? (serverClass = loadClass(strings[2])) : serverClass, this);
        session.bind(pingClass == null ? (pingClass = loadClass(strings[5])) : pingClass, this);
        session.bind(dataClass == null ? (dataClass = loadClass(strings[1])) : dataClass, this);
        session.bind(closeClass == null ? (closeClass = loadClass(strings[4])) : closeClass, this);
    }

    protected void registerHandler(Session session, ServiceStopAction handler) {
        // Registered under its Integer type id and under each class it handles, so a lookup by
        // wire type or by message class reaches the same handler.
        session.setOption(new Integer(handler.getTypeId()), handler);
        Class classes[] = handler.getClasses();
        for (int i = 0; i < classes.length; i++) {
            session.setOption(classes[i], handler);
        }
    }

    // Resolves a class by name for the lazily cached class constants.
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Rethrows the lookup failure as an Error with the original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-character seed is XORed with 0x61; others come back as plain char arrays.
     */
    private static char[] toXorSeed(String encoded) {
        char[] seed = encoded.toCharArray();
        if (seed.length == 1) {
            seed[0] = (char) (seed[0] ^ 0x61);
        }
        return seed;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // XORs each char in place with the key for its index modulo 5 and interns the result.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}

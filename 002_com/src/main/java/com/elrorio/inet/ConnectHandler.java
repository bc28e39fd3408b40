/*
 * Handles a message event by binding itself into the event's session under a class key that is
 * loaded lazily, then runs a fixed array of three actions through the inherited execute. The two
 * protected send methods answer with a TwoPartPacket that carries the sequence number and a status
 * of 2, 3 or 4. All three use strings[0] as the second text. The class key and the action array
 * are static and shared by every instance.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Message event handler that runs its actions and reports success or failure.
 */
public class ConnectHandler extends Handler {

    /**
     * Built once at class load and reused by every instance and every call.
     */
    private final static ServiceStopAction[] handlers = {
        new RecordCodec(),
        new FileDataCodec(),
        new RangeMessageCodec()
    };

    public void handle(MessageEvent event) {
        Session session = event.getSession();
        // The class is looked up by name only on the first call and cached in boundClass
        // afterwards; a missing class surfaces as NoClassDefFoundError from loadClass.
        session.bind((boundClass == null ? (boundClass = loadClass(strings[3])) : boundClass), this);
        execute(session, handlers);
    }

    protected void sendStartEvent(Session session, long sequenceNumber) {
        // Status 2 is what sendStartEvent sends, paired with strings[4].
        new TwoPartPacket(session, sequenceNumber, 2, strings[4], strings[0]).send();
    }

    protected void sendFailureEvent(Session session, long sequenceNumber, Throwable throwable) {
        // HandleException failures get status 3 with strings[1]; any other throwable, including
        // null because instanceof is false for null, gets status 4 with strings[2].
        if (throwable instanceof HandleException)
            new TwoPartPacket(session, sequenceNumber, 3, strings[1], strings[0]).send();
        else
            new TwoPartPacket(session, sequenceNumber, 4, strings[2], strings[0]).send();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // Converts the checked exception into an Error and keeps it as the cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(cnfe);
        }
    }

    private static final String[] strings;

    // Mask: 0x74
    static {
        strings = new String[]{
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))
        };
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x74;
        }
        return c;
    }

    /**
     * Same index-mod-5 in-place XOR as the other classes, using this class's own five constants;
     * for example, index 3 uses k3 = 0x67.
     */
    private static String decodeXor(char[] c) {
        final int k0 = 0x62;
        final int k1 = 0x44;
        final int k2 = 0x53;
        final int k3 = 0x67;
        final int k4 = 0x74;
        for (int i = 0, len = c.length; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    c[i] ^= k0;
                    break;
                }
                case 1: {
                    c[i] ^= k1;
                    break;
                }
                case 2: {
                    c[i] ^= k2;
                    break;
                }
                case 3: {
                    c[i] ^= k3;
                    break;
                }
                default: {
                    c[i] ^= k4;
                    break;
                }
            }
        }
        return new String(c).intern();
    }

    static Class boundClass;
}

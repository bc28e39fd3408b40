/*
 * Responds to request events and key-value events on a session. handle binds this handler into the
 * session under a class key loaded lazily and passes the two static codecs to sendResponse. visit
 * answers a key-value event with a status 8 TwoPartPacket for that event's sequence number and
 * then marks the event handled.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.ServiceStopAction;

/**
 * Event handler for a key value pair event
 */
public class EventHandler2 extends AbstractFileEventHandler implements KeyValueVisitor, ConnectionHandler2 {

    public void handle(RequestEvent event) {
        Session session = event.getSession();
        // boundClass is loaded by the name in strings[2] on the first call and reused afterwards.
        session.bind((boundClass == null ? (boundClass = loadClass(strings[2])) : boundClass), this);
        sendResponse(session, handlers);
    }

    public void visit(KeyValueEvent event) {
        // The reply is sent before setHandled, so an exception from send leaves the event not
        // marked as handled.
        sendResponse(event.getSession(), event.getSequenceNumber());
        event.setHandled();
    }

    protected void sendResponse(Session session, long sequenceNumber) {
        // Every reply from this method uses status 8 with the first two string table entries.
        new TwoPartPacket(session, sequenceNumber, 8, strings[0], strings[1]).send();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(cnfe);
        }
    }

    private static final String[] strings;
    /**
     * Static and created once at class load, so all instances share the same two codec objects.
     */
    private final static ServiceStopAction[] handlers = {
        new BinaryMessageCodec(),
        new RangeMessageCodec()
    };

    // Mask: 0x29
    static {
        strings = new String[]{
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))
        };
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x29;
        }
        return c;
    }

    /**
     * k2 and k4 are both 0x29, so positions 2, 4, 7, 9 and so on all get the same XOR value.
     */
    private static String decodeXor(char[] c) {
        final int k0 = 0x64;
        final int k1 = 0x53;
        final int k2 = 0x29;
        final int k3 = 0x26;
        final int k4 = 0x29;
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

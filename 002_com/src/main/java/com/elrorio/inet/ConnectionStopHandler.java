/*
 * Handles a request event by binding its session to a class resolved by name, paired with this
 * handler, and then running the two codec actions in handlers6 on that session. Status replies go
 * out as a TwoPartPacket carrying the given id. The resolved class is cached in boundClass after
 * the first event.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.ServiceStopAction;

/**
 * Handles a request and replies with a status packet.
 *
 */
public class ConnectionStopHandler
        extends ConnectionCloseHandler implements ConnectionHandler2 {
    /** Supported actions for handling client requests */
    private final static ProtocolCodecType[] handlers6 = {
            new TimedDataCodec(),
            new RangeMessageCodec(),
    };
    /** Cached class the session is bound to. */
    static Class boundClass;
    private final static String strings = xorDecode(toXorChars(""));

    @Override
    public void handle(RequestEvent messageEvent)
    {
        // extract required objects
        Session s = messageEvent.getSession();
        // The ternary loads and stores the class only when boundClass is still null. Binding comes
        // before runActions, so the actions run on a session already bound to this handler.
        s.bind((boundClass == null) ? (boundClass = loadClass24(strings)) : boundClass, this);

        runActions(s, handlers6);
    }

    @Override
    protected void sendStatus(Session s, long id)
    {
        // Sends a fixed code and two empty strings, so only the id differs from one reply to the
        // next.
        new TwoPartPacket(s, id, 0, "", "").send();
    }

    static Class loadClass24(String arg)
    {
        try {
            return Class.forName(arg);
        }
        catch (ClassNotFoundException ex) {
            // A ClassNotFoundException becomes an unchecked NoClassDefFoundError that keeps the
            // original exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    private static char[] toXorChars(String s) {
        char[] xored = s.toCharArray();
        if (xored.length == 1)
            xored[0] ^= 0x25;
        return xored;
    }


    private static String xorDecode(char[] xorChars) {
        int xorCharsLength = xorChars.length;
        for (int i = 0; i < xorCharsLength; i++) {
            char xorChar = xorChars[i];
            char xorCar;
            switch (i % 5) {
                case 0:
                    xorCar = (char)0x01;
                    break;
                case 1:
                    xorCar = (char)0x47;
                    break;
                case 2:
                    xorCar = (char)0x1c;
                    break;
                case 3:
                    xorCar = (char)0x15;
                    break;
                default:
                    xorCar = (char)0x25;
                    break;
            }
            xorChars[i] = (char)(xorChar ^= xorCar);
        }

        return new String(xorChars).intern();
    }
}

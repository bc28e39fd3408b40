package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Handles a request and replies with a success or failure status packet.
 *
 */
public class ErrorAwareHandler
        extends FileDeleteHandler
{
    /** Supported actions for handling requests */
    private final static ServiceStopAction[] handlers7 = {
            new LongPayloadCodec(),
            new RangeMessageCodec(),
    };
    /** Cached class the session is bound to. */
    static Class boundClass;
    private final static String[] messages = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    @Override
    public void handle(MessageEvent messageEvent)
    {
        // extract required objects
        Session s = messageEvent.getSession();

        s.bind((boundClass == null) ? (boundClass = loadClass25(messages[3])) : boundClass,
               this);
        runActions(s, handlers7);
    }

    /**
     * Sends a success message back to Client.
     *
     * @param s session with the client connection
     * @param id an unique packet ID
     */
    protected void sendSuccess(Session s,
                               long id)
    {
        new TwoPartPacket(s, id, 0, "", "").send();
    }

    /**
     * Sends a failure message back to Client.
     *
     * @param s session with the client connection
     * @param id an unique packet ID
     * @param ex an exception that caused failure
     */
    protected void sendFailure(Session s,
                               long id,
                               Throwable ex)
    {
        if (ex instanceof HandleException) {
            new TwoPartPacket(s, id, 3, messages[2], messages[0]).send();
        }
        else {
            new TwoPartPacket(s, id, 4, messages[1], messages[0]).send();
        }
    }

    static Class loadClass25(String arg)
    {
        try {
            return Class.forName(arg);
        }
        catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    private static char[] toXorChars(String s) {
        char[] xored = s.toCharArray();
        if (xored.length == 1)
            xored[0] ^= 0x64;
        return xored;
    }


    private static String xorDecode(char[] xorChars) {
        int xorCharsLength = xorChars.length;
        for (int i = 0; i < xorCharsLength; i++) {
            char xorChar = xorChars[i];
            char xorCar;
            switch (i % 5) {
                case 0:
                    xorCar = (char)0x1c;
                    break;
                case 1:
                    xorCar = (char)0x1c;
                    break;
                case 2:
                    xorCar = (char)0x2c;
                    break;
                case 3:
                    xorCar = (char)0x14;
                    break;
                default:
                    xorCar = (char)0x64;
                    break;
            }
            xorChars[i] = (char)(xorChar ^= xorCar);
        }

        return new String(xorChars).intern();
    }
}

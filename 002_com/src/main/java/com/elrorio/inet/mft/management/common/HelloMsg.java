/*
 * Represents a manager message with no body beyond its session and id. createIncoming wraps an id
 * that has already been read. createOutgoing obtains a fresh id by firing a GetIdRequest on the
 * session, which AbstractManagerService.handle answers from the session's Sequence when it is
 * bound there.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public class HelloMsg extends ManagerMsg
{
    public static HelloMsg createIncoming(Session session, long id)
    {
        return new HelloMsg(session, id);
    }

    public static HelloMsg createOutgoing(Session session)
    {
        // fire() returns the request after the handlers have run, so getId reads the id that was
        // set. If no handler answers, getId returns whatever the request holds unset.
        long id = new GetIdRequest(session).fire().getId();
        return new HelloMsg(session, id);
    }

    public HelloMsg(Session session, long id)
    {
        super(session, id);
    }

    public String getName()
    {
        return messageName;
    }

    public String getParametersString()
    {
        // The message has no parameters, so its parameter string is empty.
        return "";
    }

    /**
     * Nothing is delivered through accept, so handlers never receive a hello message by this
     * route.
     */
    protected void accept(EventHandler handler)
    {
    }

    private static final String messageName = xorDecode(toXorChars(""));

    // string constants are stored XOR-encoded
    private static char[] toXorChars(String string)
    {
        // Applies the same pair of XOR steps as the other classes, with this class's own character
        // and keys.
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ ':');
        }
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        final int n = chars.length;
        for (int i = 0; i < n; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 0x30;
                    break;
                case 1:
                    key = 0x0F;
                    break;
                case 2:
                    key = 0x16;
                    break;
                case 3:
                    key = 0x49;
                    break;
                default:
                    key = 0x3A;
                    break;
            }

            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}

/*
 * A command request bound to a session that reports a fixed name and a parameter string built from
 * a fixed prefix plus the inherited argument. On dispatch it hands itself to a CommandHandler.
 * Both fixed texts are built once at class load by toXorChars followed by xorDecode.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.mft.management.client.console.CommandHandler;

import com.elrorio.util.event.EventHandler;

public final class CommandRequest extends Command
{
    /**
     * getName returns index 0, and getParametersString puts index 1 in front of the argument.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    /***
     * Constructs a new instance of <code>CommandRequest</code> for the given
     * <code>Session</code>.
     *
     * @param session the <code>Session</code>
     */
    public CommandRequest(Session session)
    {
        super(session);
    }

    public String getName()
    {
        return strings[0];
    }

    public String getParametersString()
    {
        // A null argument is appended as the text null.
        return new StringBuffer().append(strings[1]).append(argument).toString();
    }

    // dispatches this request to the handler
    protected void accept(EventHandler handler)
    {
        ((CommandHandler) handler).onCommandRequest(this);
    }

    /**
     * A one-char input is XORed with 0x3C here and again with 0x3C at index 0 in xorDecode, so it
     * comes out unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x3C);
        }
        return result;
    }

    /**
     * XORs each char of the array in place with a key chosen by index modulo 5, so indexes 0 and 5
     * both use 0x3C, and returns the interned String.
     */
    private static String xorDecode(char[] key) {
        char[] decoded = key;
        for (int i = 0, len = decoded.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    decoded[i] ^= 0x3C;
                    break;
                case 1:
                    decoded[i] ^= 0x25;
                    break;
                case 2:
                    decoded[i] ^= 0x3D;
                    break;
                case 3:
                    decoded[i] ^= 0x63;
                    break;
                default:
                    decoded[i] ^= 0x3C;
            }
        }
        return new String(decoded).intern();
    }
}

/*
 * Acknowledgement message that carries nothing beyond its id. Its name and parameter text come
 * from fixed constants, and accept passes it to an OkMsg.Handler.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public class OkMsg extends ManagerMsg
{

    private static final String strings[] = {
        unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked(""))
    };

    public OkMsg(Session session, long id)
    {
        super(session, id);
    }

    public String getName()
    {
        // Every OK message has the same name, strings[0].
        return strings[0];
    }

    public String getParametersString()
    {
        // strings[1] followed by the decimal id.
        return (new StringBuffer()).append(strings[1]).append(id).toString();
    }

    protected void accept(EventHandler eventhandler)
    {
        ((OkMsg.Handler)eventhandler).handle(this);
    }

    // Single-character strings carry an extra mask on their only character.
    private static char[] toCharArrayMasked(String text)
    {
        char chars[] = text.toCharArray();
        if(chars.length == 1)
            chars[0] ^= '\022';
        return chars;
    }

    // Removes the repeating five-character XOR mask from a string constant.
    private static String unmaskToString(char chars[])
    {
        for(int i = 0; i < (chars = chars).length; i++)
            chars[i] ^= "='4J\022".charAt(i % 5);

        // Interned, so equal constants share one instance.
        return (new String(chars)).intern();
    }

    public interface Handler extends EventHandler {
        void handle(OkMsg msg);
    }
}

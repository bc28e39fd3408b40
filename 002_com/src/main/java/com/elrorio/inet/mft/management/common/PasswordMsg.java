/*
 * Message carrying a password along with its id. Outgoing messages get a fresh id from the
 * session, and decoded ones are built straight from the id and string read off the wire. Both
 * paths go through the constructor, which rejects a null password.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class PasswordMsg extends ManagerMsg
{

    private final String password;
    private static final String strings[] = {
        unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked("")), unmaskToString(toCharArrayMasked(""))
    };

    public static PasswordMsg createOutgoing(Session session, String password)
    {
        // Fires the same GetIdRequest that ManagerMsg.getId uses, so each outgoing password
        // message gets a fresh id.
        return new PasswordMsg(session, (new GetIdRequest(session)).fire().getId(), password);
    }

    public PasswordMsg(Session session, long id, String password)
    {
        super(session, id);
        // Runs after super, so a null password fails for both outgoing and decoded messages.
        Assert.notNull(password);
        this.password = password;
    }

    public String getPassword()
    {
        return password;
    }

    public String getName()
    {
        // All password messages share the name strings[2].
        return strings[2];
    }

    public String getParametersString()
    {
        // The password is never appended, so the parameter text shows only the id between the two
        // fixed strings.
        return (new StringBuffer()).append(strings[1]).append(id).append(strings[0]).toString();
    }

    protected void accept(EventHandler eventhandler)
    {
    }

    // Single-character strings carry an extra mask on their only character.
    private static char[] toCharArrayMasked(String text)
    {
        char chars[] = text.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 'v';
        return chars;
    }

    // Removes the repeating five-character XOR mask from a string constant.
    private static String unmaskToString(char chars[])
    {
        for(int i = 0; i < (chars = chars).length; i++)
            chars[i] ^= "L\034+\\v".charAt(i % 5);

        // Interned, so equal constants share one instance.
        return (new String(chars)).intern();
    }

}

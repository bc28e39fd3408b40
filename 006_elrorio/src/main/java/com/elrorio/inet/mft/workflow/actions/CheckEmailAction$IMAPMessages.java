package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.imapssl.SecureImap;

import java.io.PrintStream;
import java.util.Iterator;

class CheckEmailAction$IMAPMessages
        implements Iterator
{

    //~ Static fields/initializers ---------------------------------------------------------------------------------------

    private static final String[] lookupStrings;

    static
    {
        String[] as = new String[2];

        as[0] = decodeXorChars(toXorChars(""));
        as[1] = decodeXorChars(toXorChars(""));

        lookupStrings = as;
    }

    //~ Instance fields --------------------------------------------------------------------------------------------------

    private final Imap store;
    private final int[] ids;
    private int index;

    //~ Constructors -----------------------------------------------------------------------------------------------------

    public CheckEmailAction$IMAPMessages(
            String hostname, int port,
            String username, String password,
            String connectionType,
            PrintStream debug
    ) throws ImapException
    {
        store = getStore(hostname, port, username, password, connectionType);
        if (debug != null)
        {
            store.setDebug(true);
            store.setDebugStream(debug);
        }
        store.connect();
        ids = getMessageIDs();
        index = -1;
    }

    //~ Methods ----------------------------------------------------------------------------------------------------------

    public void remove()
    {
        try
        {
            store.deleteMessage(index);
        }
        catch (ImapException e)
        {
            throw new RuntimeException(e);
        }
    }

    public boolean hasNext()
    {
        try
        {
            boolean ret = ids.length > 0 && index + 1 < ids.length;
            if (!ret)
            {
                store.disconnect();
            }
            return ret;
        }
        catch (ImapException e)
        {
            throw new RuntimeException(e);
        }
    }

    public Object next()
    {
        index++;
        try
        {
            int id = ids[index];
            return new CheckEmailAction$EmailEntry(Integer.toString(store.getMessageUid(id)), store.getMessage(id));
        }
        catch (ImapException e)
        {
            throw new RuntimeException(e);
        }
    }

    private Imap getStore(String hostname, int port, String username, String password, String connectionType)
    {
        if (lookupStrings[0].equals(connectionType))
        {
            Imap imap = new Imap(hostname, username, password);
            imap.setPort(port);
            return imap;
        }
        else
        {
            SecureImap imap = new SecureImap(hostname, username, password);
            imap.setSecurityMode(lookupStrings[1].equals(connectionType) ? 0 : 1);
            imap.setPort(port);
            return imap;
        }
    }

    private int[] getMessageIDs() throws ImapException
    {
        int[] ids = store.getMessageIds();
        return ids != null ? ids : new int[0];
    }

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 31;
        }
        return chars;
    }

    private static String decodeXorChars(char[] chars)
    {
        int i = 0;
        for (int j = chars.length; i < j; i++)
        {
            chars[i] ^= i % 5 == 0 ? 76 : i % 5 == 1 ? 6 : i % 5 == 2 ? 38 : i % 5 == 3 ? 67 : 31;
        }
        return new String(chars).intern();
    }
}

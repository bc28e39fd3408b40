package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.pop.ProtocolClient;
import com.elrorio.inet.pop.ProtocolException;
import com.elrorio.inet.ssl.SecurePop3Client;

import java.io.PrintStream;
import java.util.Iterator;

class CheckEmailAction$POPMessages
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

    private final ProtocolClient store;
    private final int count;
    private int index;

    //~ Constructors -----------------------------------------------------------------------------------------------------

    public CheckEmailAction$POPMessages(
            String hostname, int port,
            String username, String password,
            String connectionType,
            PrintStream debug
    ) throws ProtocolException
    {
        store = createImpl(hostname, port, username, password, connectionType);
        if (debug != null)
        {
            store.setDebug(true);
            store.setDebugStream(debug);
        }
        store.connect();
        count = store.getMessageCount();
        index = 0;
    }

    //~ Methods ----------------------------------------------------------------------------------------------------------

    public void remove()
    {
        try
        {
            store.deleteMessage(index);
        }
        catch (ProtocolException e)
        {
            throw new RuntimeException(e);
        }
    }

    public boolean hasNext()
    {
        try
        {
            boolean ret = count > 0 && index < count;
            if (!ret)
            {
                store.disconnect();
            }
            return ret;
        }
        catch (ProtocolException e)
        {
            throw new RuntimeException(e);
        }
    }

    public Object next()
    {
        index++;
        try
        {
            return new CheckEmailAction$EmailEntry(store.getMessageUid(index), store.getMessage(index));
        }
        catch (ProtocolException e)
        {
            throw new RuntimeException(e);
        }
    }

    private ProtocolClient createImpl(String hostname, int port, String username, String password, String connectionType)
    {
        if (lookupStrings[1].equals(connectionType))
        {
            ProtocolClient pop = new ProtocolClient(hostname, username, password);
            pop.setPort(port);
            return pop;
        }
        else
        {
            SecurePop3Client pop = new SecurePop3Client(hostname, username, password);
            pop.setSecurityMode(lookupStrings[0].equals(connectionType) ? 0 : 1);
            pop.setPort(port);
            return pop;
        }
    }

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 15;
        }
        return chars;
    }

    private static String decodeXorChars(char[] chars)
    {
        int i = 0;
        for (int j = chars.length; i < j; i++)
        {
            chars[i] ^= i % 5 == 0 ? 40 : i % 5 == 1 ? 102 : i % 5 == 2 ? 119 : i % 5 == 3 ? 25 : 15;
        }
        return new String(chars).intern();
    }
}

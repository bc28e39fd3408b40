/*
 * Binds itself on an EventContext to three classes loaded by name, and answers FTP requests. For a
 * ServiceEvent2 it builds an FtpServicePanel, for a ServiceEvent an FtpServiceInfo, and for a
 * ResultEvent whose type matches a fourth loaded class a new panel without a descriptor.
 * Descriptors of other types are left alone. Key-pair aliases come from AccountSources; if loading
 * them fails, an ErrorEvent is fired and an empty list is used.
 */
package com.elrorio.inet.mft.management.client.gui;


import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;

public class FtpServiceEventHandler implements EventResultHandler, FieldEventHandler, ClientEventHandler
{

    private static final String ACTION_DESCRIPTION;

    /**
     * Class names for Class.forName: indexes 2, 3 and 1 are bound in the constructor, and index 0
     * is the type matched in onEvent.
     */
    private static final String[] strings;
    private final EventContext context;


    public FtpServiceEventHandler(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;

        // Each class is loaded on first use and cached in a static field, so later instances reuse
        // it.
        this.context.bind(classRefA == null ? (classRefA = loadClass( strings[2] ) ) : classRefA, this);
        this.context.bind(classRefB == null ? (classRefB = loadClass( strings[3] ) ) : classRefB, this);
        this.context.bind(classRefC == null ? (classRefC = loadClass( strings[1] ) ) : classRefC, this);
    }


    public void handleResult(ServiceEvent2 event)
    {
        ServiceDescriptor descriptor = event.getDescriptor();
        // The panel is set only for FTP descriptors, so other service types stay open for other
        // handlers.
        if (descriptor instanceof FtpServiceDescriptor)
        {
            event.setPanel(new FtpServicePanel(context, getServiceAliases(), (FtpServiceDescriptor)descriptor));
        }
    }


    public void handle(ServiceEvent event)
    {
        ServiceDescriptor descriptor = event.getServiceDescriptor();
        if (descriptor instanceof FtpServiceDescriptor)
        {
            event.setResponse(new FtpServiceInfo((FtpServiceDescriptor)descriptor));
        }
    }


    public void onEvent(ResultEvent resultEvent)
    {
        Class type = resultEvent.getType();
        // The comparison class is loaded lazily, like the three bound in the constructor.
        if ((classRefD == null ? (classRefD = loadClass( strings[0] ) ) : classRefD).equals(type))
        {
            resultEvent.addResult(new FtpServicePanel(this.context, getServiceAliases()));
        }
    }


    private String[] getServiceAliases()
    {
        try
        {
            return AccountSources.load( context ).getKeyPairMap().getAliases();
        }
        catch (Throwable e)
        {
            new ErrorEvent(context, e, true).fire();
            // Returning an empty array lets panel construction go on without aliases after the
            // error is reported.
            return new String[0];
        }
    }


    static
    {
        String stringsx[] = new String[4];
        ACTION_DESCRIPTION = decodeString(decodeChars(""));
        ACTION_NAME = decodeString(decodeChars(""));
        stringsx[0] = decodeString(decodeChars(""));
        stringsx[1] = decodeString(decodeChars(""));
        stringsx[2] = decodeString(decodeChars(""));
        stringsx[3] = decodeString(decodeChars(""));
        strings = stringsx;
    }

    private static final String ACTION_NAME;
    /**
     * Cache for the loaded classes; each is null until its first lookup.
     */
    static Class classRefA;
    static Class classRefB;
    static Class classRefC;
    static Class classRefD;

    static Class loadClass(String s)
    {
        try
        {
            try
            {
                return Class.forName( s );
            }
            catch (ClassNotFoundException e)
            {
                // A missing class becomes a NoClassDefFoundError whose cause is the original
                // exception.
                throw new NoClassDefFoundError().initCause(e);
            }
        }
        catch (Throwable throwable)
        {
            // rethrow passes any Throwable out unchecked; the throw keyword only satisfies the
            // compiler, since rethrow never returns.
            throw rethrow(throwable);
        }
    }

    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        if (ac.length == 1)
        {
            ac[0] ^= 8;
        }
        return ac;
    }

    private static String decodeString(char ac[])
    {
        char ac1[] = new char[ac.length];
        int i = ac.length;
        // Keys by index mod 5 are 10, 28, 80 and 61, else 8; for example, index 1 uses 28.
        for (int j = 0; i > j; j++)
        {
            int k = ac[j];
            int l = 8;
            switch (j % 5)
            {
                default:
                    break;

                case 0: // '\0'
                    l = 10;
                    break;

                case 1: // '\001'
                    l = 28;
                    break;

                case 2: // '\002'
                    l = 80;
                    break;

                case 3: // '\003'
                    l = 61;
                    break;
            }
            ac1[j] = (char)(k ^ l);
        }

        return new String(ac1).intern();
    }

    /**
     * Because T is inferred as an unchecked type at the call site, checked exceptions pass without
     * being declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
        throws T
    {
        throw (T) throwable;
    }

}

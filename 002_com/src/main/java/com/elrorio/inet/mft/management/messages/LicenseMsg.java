package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.util.NetworkInterfaceInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class LicenseMsg extends ManagerMsg
{

    private final License license;
    private final Class allowedDescriptors[];
    private final boolean clientKeysAllowed;
    private final boolean accountQuotaAllowed;
    private final NetworkInterfaceInfo interfaces[];

    static Class licenseMsgClass;
    private static final String encodedStrings[] = {decryptString(xorToChars("")), decryptString(xorToChars(""))};

    public LicenseMsg(Session session, long id, License license, Class allowedDescriptors[], boolean clientKeysAllowed, boolean accountQuotaAllowed, NetworkInterfaceInfo interfaces[])
    {
        super(session, id);
        Assert.notNull(license);
        this.license = license;
        Assert.notNull(allowedDescriptors);
        this.allowedDescriptors = allowedDescriptors;
        this.clientKeysAllowed = clientKeysAllowed;
        this.accountQuotaAllowed = accountQuotaAllowed;
        Assert.notNull(interfaces);
        this.interfaces = interfaces;
    }

    public License getLicense()
    {
        return license;
    }

    public Class[] getAllowedDescriptors()
    {
        return allowedDescriptors;
    }

    public boolean isClientKeysAllowed()
    {
        return clientKeysAllowed;
    }

    public boolean isAccountQuotaAllowed()
    {
        return accountQuotaAllowed;
    }

    public NetworkInterfaceInfo[] getInterfaces()
    {
        return interfaces;
    }

    public String getName()
    {
        return encodedStrings[0];
    }

    public String getParametersString()
    {
        return (new StringBuffer(encodedStrings[1])).append(id).toString();
    }

    protected void accept(EventHandler handler)
    {
        ((LicenseMsg$Handler)handler).handle(this);
    }

    // Loads a class by name, turning a missing class into NoClassDefFoundError.
    static Class classForName(String s)
    {
        try
        {
            try
            {
                return Class.forName(s);
            }
            catch (ClassNotFoundException classnotfoundexception)
            {
                throw (new NoClassDefFoundError()).initCause(classnotfoundexception);
            }
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }

    private static final char[] xorToChars(String s)
    {
        char data[] = s.toCharArray();
        if (data.length != 1);
        else
            data[0] ^= 0x72;
        return data;
    }

    // Decodes an entry of the obfuscated string table.
    private static final String decryptString(char str[])
    {
        int length = str.length;
        for (int i = 0; i < length; i++)
        {
            char c = str[i];
            int k;
            switch (i % 5)
            {
            case 0: // '\0'
                k = 38;
                break;

            case 1: // '\001'
                k = 10;
                break;

            case 2: // '\002'
                k = 82;
                break;

            case 3: // '\003'
                k = 125;
                break;

            default:
                k = 114;
                break;
            }
            str[i] = (char)(c ^ k);
        }

        return (new String(str)).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}

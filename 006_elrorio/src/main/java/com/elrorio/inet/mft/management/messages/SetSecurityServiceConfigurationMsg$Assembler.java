package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSecurityServiceConfigurationMsg$Assembler implements ManagerMsgAssembler
{
    public int getMessageType()
    {
        return 155;
    }

    public Class getMessageClass()
    {
        if (SetSecurityServiceConfigurationMsg.cachedClass == null)
        {
            SetSecurityServiceConfigurationMsg.cachedClass = SetSecurityServiceConfigurationMsg.loadClass(messageClassName);
        }
        return SetSecurityServiceConfigurationMsg.cachedClass;
    }

    public void store(ManagerMsg msg, OutputStream out)
            throws IOException
    {
        SetSecurityServiceConfigurationMsg setSecurityServiceConfigurationMsg = (SetSecurityServiceConfigurationMsg)msg;
        XmlObjectAssembler.store(setSecurityServiceConfigurationMsg.getConfiguration(), out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in)
            throws IOException
    {
        SecurityServiceConfiguration configuration =
                (SecurityServiceConfiguration) XmlObjectAssembler.restore(in);

        return new SetSecurityServiceConfigurationMsg(session, id, configuration);
    }

// ------------------------------ FIELDS ------------------------------

    private static final String messageClassName;

    private static char[] xorChars(String s)
    {
        char ac[];
        ac = s.toCharArray();
        if (ac.length == 1)
        { ac[0] = (char)(ac[0] ^ 0x3b);
        }
        return ac;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decodeString(char[] ac)
    {
        int i = 0;
        for(int j = ac.length; j > i; i++)
        {
            switch(i % 5)
            {
                case 0: // '\0'
                    ac[i] ^= 0x79;
                    break;

                case 1: // '\001'
                    ac[i] ^= 0x6e;
                    break;

                case 2: // '\002'
                    ac[i] ^= 4;
                    break;

                case 3: // '\003'
                    ac[i] ^= 0x59;
                    break;

                default:
                    ac[i] ^= 0x3b;
                    break;
            }
        }

        return (new String(ac)).intern();
    }

    static
    {
        messageClassName = decodeString(xorChars(""));
    }
}

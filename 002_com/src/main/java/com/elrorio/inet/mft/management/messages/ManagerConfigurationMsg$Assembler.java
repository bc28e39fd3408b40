package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ManagerConfigurationMsg$Assembler
    implements ManagerMsgAssembler
{

    private static final String encodedName = decryptString(xorToChars(""));

    public ManagerConfigurationMsg$Assembler()
    {
    }

    public int getMessageType()
    {
        return 8;
    }

    public Class getMessageClass()
    {
        return ManagerConfigurationMsg.managerConfigurationMsgClass == null
            ? (ManagerConfigurationMsg.managerConfigurationMsgClass = ManagerConfigurationMsg.classForName(encodedName))
            : ManagerConfigurationMsg.managerConfigurationMsgClass;
    }

    public void store(ManagerMsg msg, OutputStream out)
        throws IOException
    {
        ManagerConfigurationMsg cfgMsg = (ManagerConfigurationMsg)msg;
        XmlObjectAssembler.store(cfgMsg.getConfiguration(), out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in)
        throws IOException
    {
        ManagerConfiguration cfg = (ManagerConfiguration)XmlObjectAssembler.restore(in);
        return new ManagerConfigurationMsg(session, id, cfg);
    }

    private static final char[] xorToChars(String s)
    {
        char data[] = s.toCharArray();
        if (data.length != 1);
        else
            data[0] ^= 0x70;
        return data;
    }

    // Decodes an obfuscated string.
    private static final String decryptString(char str[])
    {
        for (int length = str.length, i = 0; length > i; i++)
        {
            char c = str[i];
            int k;
            switch (i % 5)
            {
            case 0: // '\0'
                k = 2;
                break;

            case 1: // '\001'
                k = 3;
                break;

            case 2: // '\002'
                k = 65;
                break;

            case 3: // '\003'
                k = 22;
                break;

            default:
                k = 112;
                break;
            }
            str[i] = (char)(c ^ k);
        }

        return (new String(str)).intern();
    }
}

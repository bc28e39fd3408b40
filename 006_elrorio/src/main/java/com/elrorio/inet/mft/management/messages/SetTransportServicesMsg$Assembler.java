package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetTransportServicesMsg$Assembler implements ManagerMsgAssembler
{
    public int getMessageType()
    {
        return 134;
    }

    public Class getMessageClass()
    {
        if (SetTransportServicesMsg.cachedClass == null)
        {
            SetTransportServicesMsg.cachedClass = SetTransportServicesMsg.loadClass(strings[1]);
        }
        return SetTransportServicesMsg.cachedClass;
    }

    public void store(ManagerMsg msg, OutputStream out)
            throws IOException
    {
        SetTransportServicesMsg setTransportServicesMsg = (SetTransportServicesMsg)msg;
        BytesCodec2.writeString(setTransportServicesMsg.getDomainName(), strings[0], out);
        XmlObjectAssembler.store(setTransportServicesMsg.getDescriptors(), out);
        XmlObjectAssembler.store(setTransportServicesMsg.getConfigurations(), out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in)
            throws IOException
    {
        String domainName = BytesCodec2.readString(in, strings[0]);
        ServiceDescriptor[] descriptors =
                (ServiceDescriptor[])(ServiceDescriptor[])XmlObjectAssembler.restore(in);
        Configuration[] configurations =
                (Configuration[])(Configuration[])XmlObjectAssembler.restore(in);

        return new SetTransportServicesMsg(session, id, domainName, descriptors, configurations);
    }

// ------------------------------ FIELDS ------------------------------

    private static final String[] strings;

    private static char[] xorChars(String s)
    {
        char ac[];
        ac = s.toCharArray();
        if (ac.length == 1)
        { ac[0] = (char)(ac[0] ^ 0x3a);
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
                    ac[i] ^= 0x54;
                    break;

                case 1: // '\001'
                    ac[i] ^= 0x25;
                    break;

                case 2: // '\002'
                    ac[i] ^= 2;
                    break;

                case 3: // '\003'
                    ac[i] ^= 0x10;
                    break;

                default:
                    ac[i] ^= 0x3a;
                    break;
            }
        }

        return (new String(ac)).intern();
    }

    static
    {
        String as[] = new String[2];
        as[0] = decodeString(xorChars(""));
        as[1] = decodeString(xorChars(""));
        strings = as;
    }
}

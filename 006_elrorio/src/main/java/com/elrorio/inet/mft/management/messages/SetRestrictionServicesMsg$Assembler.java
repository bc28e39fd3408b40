package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetRestrictionServicesMsg$Assembler implements ManagerMsgAssembler
{
    public int getMessageType()
    {
        return 136;
    }

    public Class getMessageClass()
    {
        if (SetRestrictionServicesMsg.cachedClass == null)
        {
            SetRestrictionServicesMsg.cachedClass = SetRestrictionServicesMsg.loadClass(strings[1]);
        }
        return SetRestrictionServicesMsg.cachedClass;
    }

    public void store(ManagerMsg msg, OutputStream out)
            throws IOException
    {
        SetRestrictionServicesMsg setRestrictionServicesMsg = (SetRestrictionServicesMsg)msg;
        BytesCodec2.writeString(setRestrictionServicesMsg.getDomainName(), strings[0], out);
        XmlObjectAssembler.store(setRestrictionServicesMsg.getDescriptors(), out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in)
            throws IOException
    {
        String domainName = BytesCodec2.readString(in, strings[0]);
        ServiceDescriptor[] descriptors =
                (ServiceDescriptor[])(ServiceDescriptor[])XmlObjectAssembler.restore(in);

        return new SetRestrictionServicesMsg(session, id, domainName, descriptors);
    }

// ------------------------------ FIELDS ------------------------------

    private static final String[] strings;

    private static char[] xorChars(String s)
    {
        char ac[];
        ac = s.toCharArray();
        if (ac.length == 1)
        { ac[0] = (char)(ac[0] ^ 0x66);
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
                    ac[i] ^= 0x37;
                    break;

                case 1: // '\001'
                    ac[i] ^= 0x33;
                    break;

                case 2: // '\002'
                    ac[i] ^= 0xb;
                    break;

                case 3: // '\003'
                    ac[i] ^= 0x3f;
                    break;

                default:
                    ac[i] ^= 0x66;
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

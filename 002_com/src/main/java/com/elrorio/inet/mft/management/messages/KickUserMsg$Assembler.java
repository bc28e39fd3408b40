package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BooleanWrapper;
import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KickUserMsg$Assembler
    implements ManagerMsgAssembler
{

    private static final String[] encodedStrings = {decryptString(xorToChars("")),
            decryptString(xorToChars(""))};

    public KickUserMsg$Assembler()
    {
    }

    public int getMessageType()
    {
        return 150;
    }

    public Class getMessageClass()
    {
        return KickUserMsg.kickUserMsgClass == null
            ? (KickUserMsg.kickUserMsgClass = KickUserMsg.classForName(encodedStrings[1]))
            : KickUserMsg.kickUserMsgClass;
    }

    public void store(ManagerMsg msg, OutputStream out)
        throws IOException
    {
        KickUserMsg kickMsg = (KickUserMsg)msg;
        BytesCodec.writeString(kickMsg.getDomainName(), encodedStrings[0], out);
        BytesCodec.writeString(kickMsg.getAccountName(), encodedStrings[0], out);
        BooleanWrapper.writeFlag(kickMsg.getDisableAccount(), out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in)
        throws IOException
    {
        String domainName = BytesCodec.readString(in, encodedStrings[0]);
        String accountName = BytesCodec.readString(in, encodedStrings[0]);
        boolean disableAccount = BooleanWrapper.readFlag(in);
        return new KickUserMsg(session, id, domainName, accountName, disableAccount);
    }

    private static final char[] xorToChars(String s)
    {
        char data[] = s.toCharArray();
        if (data.length != 1);
        else
            data[0] ^= 90;
        return data;
    }

    // Decodes an entry of the obfuscated string table.
    private static final String decryptString(char str[])
    {
        for (int i = 0; str.length > i; i++)
        {
            char c = str[i];
            int k;
            switch (i % 5)
            {
            case 0: // '\0'
                k = 122;
                break;

            case 1: // '\001'
                k = 41;
                break;

            case 2: // '\002'
                k = 49;
                break;

            case 3: // '\003'
                k = 77;
                break;

            default:
                k = 90;
                break;
            }
            str[i] = (char)(c ^ k);
        }

        return (new String(str)).intern();
    }
}

package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetManagerConfigurationMsg$Assembler
    implements ManagerMsgAssembler
{



    public int getMessageType()
    {
        return 9;
    }

    public Class getMessageClass()
    {
        return SetManagerConfigurationMsg.managerConfigurationMsgClass != null ? SetManagerConfigurationMsg.managerConfigurationMsgClass : (SetManagerConfigurationMsg.managerConfigurationMsgClass = SetManagerConfigurationMsg.loadClass(className));
    }

    public void store(ManagerMsg msg, OutputStream stream)
        throws IOException
    {
        SetManagerConfigurationMsg setManagerConfigurationMsg = (SetManagerConfigurationMsg)msg;
        XmlObjectAssembler.store(setManagerConfigurationMsg.getConfiguration(), stream);
    }

    public ManagerMsg restore(Session session, long rid, InputStream stream)
        throws IOException
    {
        ManagerConfiguration config = (ManagerConfiguration)XmlObjectAssembler.restore(stream);
        return new SetManagerConfigurationMsg(session, rid, config);
    }

    private static final String className = decodeString(toCharArrayXor(""));
    private static char[] toCharArrayXor(String s) {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char) (chars[0] ^ 86);
        return chars;
    }
    // Decodes an obfuscated literal by XOR with a repeating five-value key
    private static String decodeString(char chars[]) {
        int k = chars.length;
        for(int i = 0; i < k; i++) {
            char c = chars[i];
            c = (char) (c ^ ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 86 : 51) : 73) : 124) : 65));
            chars[i] = c;
        }

        return (new String(chars)).intern();
    }
}

package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetFailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public int getMessageType() {
        return 26;
    }

    public Class getMessageClass() {
        if (GetFailoverServiceConfigurationMsg.messageClass == null) {
            String className = strings[0];
            GetFailoverServiceConfigurationMsg.messageClass = GetFailoverServiceConfigurationMsg.loadClass(className);
        }
        return GetFailoverServiceConfigurationMsg.messageClass;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        Class cls = this.getMessageClass();
        Class tcls = msg.getClass();
        Assert.areEqual(cls, tcls, strings[1]);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        return new GetFailoverServiceConfigurationMsg(session, id);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

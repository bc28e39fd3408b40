package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetEmailServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public int getMessageType() {
        return 23;
    }

    public Class getMessageClass() {
        if (GetEmailServiceConfigurationMsg.messageClass == null) {
            String className = strings[0];
            GetEmailServiceConfigurationMsg.messageClass = GetEmailServiceConfigurationMsg.loadClass(className);
        }
        return GetEmailServiceConfigurationMsg.messageClass;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        Class cls = this.getMessageClass();
        Class tcls = msg.getClass();
        Assert.areEqual(cls, tcls, strings[1]);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        return new GetEmailServiceConfigurationMsg(session, id);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2f;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

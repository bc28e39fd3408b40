package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetDomainsMsg$Assembler implements ManagerMsgAssembler {

    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public int getMessageType() {
        return 30;
    }

    public Class getMessageClass() {
        if (GetDomainsMsg.messageClass == null) {
            String className = strings[1];
            GetDomainsMsg.messageClass = GetDomainsMsg.loadClass(className);
        }
        return GetDomainsMsg.messageClass;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        Class cls = this.getMessageClass();
        Class tcls = msg.getClass();
        Assert.areEqual(cls, tcls, strings[0]);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        return new GetDomainsMsg(session, id);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.security.IPAccessRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetAccessRulesMsg$Assembler implements ManagerMsgAssembler {

    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars(""))
    };

    public int getMessageType() {
        return 92;
    }

    public Class getMessageClass() {
        return SetAccessRulesMsg.messageClass == null
                ? SetAccessRulesMsg.messageClass = SetAccessRulesMsg.classForName(strings[0])
                : SetAccessRulesMsg.messageClass;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        SetAccessRulesMsg msg = (SetAccessRulesMsg)message;

        BytesCodec2.writeString(msg.getDomainName(), strings[1], out);
        XmlObjectAssembler.store(msg.getRules(), out);
    }

    public ManagerMsg restore(Session session, long requestId, InputStream in) throws IOException {
        String domainName = BytesCodec2.readString(in, strings[1]);
        IPAccessRule[] rules = (IPAccessRule[])XmlObjectAssembler.restore(in);
        return new SetAccessRulesMsg(session, requestId, domainName, rules);
    }

    // Masked string constants are decoded with a repeating five-value XOR key.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

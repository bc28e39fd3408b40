package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SecurityServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    private static final String className = decode(toChars(""));

    public int getMessageType() {
        return 154;
    }

    public Class getMessageClass() {
        return SecurityServiceConfigurationMsg.messageClass == null ?
                (SecurityServiceConfigurationMsg.messageClass = SecurityServiceConfigurationMsg.classForName(className))
                : SecurityServiceConfigurationMsg.messageClass;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        SecurityServiceConfigurationMsg msg = (SecurityServiceConfigurationMsg)message;
        XmlObjectAssembler.store(msg.getConfiguration(), out);
    }

    public ManagerMsg restore(Session session, long requestId, InputStream in) throws IOException {
        SecurityServiceConfiguration configuration = (SecurityServiceConfiguration) XmlObjectAssembler.restore(in);
        return new SecurityServiceConfigurationMsg(session, requestId, configuration);
    }

    // Masked string constants are decoded with a repeating five-value XOR key.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}

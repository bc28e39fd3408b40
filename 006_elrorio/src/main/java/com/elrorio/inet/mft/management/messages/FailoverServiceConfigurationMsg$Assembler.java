package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 27;
    }

    public Class getMessageClass() {
        return FailoverServiceConfigurationMsg.failoverServiceConfigurationMsgClass ==  null ? FailoverServiceConfigurationMsg.failoverServiceConfigurationMsgClass = FailoverServiceConfigurationMsg.loadClass(className) : FailoverServiceConfigurationMsg.failoverServiceConfigurationMsgClass;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        FailoverServiceConfiguration configuration = ((FailoverServiceConfigurationMsg)msg).getConfiguration();
        XmlObjectAssembler.store(configuration, out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        FailoverServiceConfiguration configuration = (FailoverServiceConfiguration)XmlObjectAssembler.restore(in);
        return new FailoverServiceConfigurationMsg(session, id, configuration);
    }

    private static final String className = decodeText(decodeChars(""));

    // Decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    private static String decodeText(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

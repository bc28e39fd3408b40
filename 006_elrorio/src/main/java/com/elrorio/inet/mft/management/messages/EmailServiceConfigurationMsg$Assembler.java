package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class EmailServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 24;
    }

    public Class getMessageClass() {
        return EmailServiceConfigurationMsg.emailServiceConfigurationMsgClass ==  null ? EmailServiceConfigurationMsg.emailServiceConfigurationMsgClass = EmailServiceConfigurationMsg.loadClass(className) : EmailServiceConfigurationMsg.emailServiceConfigurationMsgClass;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        EmailServiceConfigurationMsg getEmailServiceConfigurationMsg = (EmailServiceConfigurationMsg)msg;
        EmailServiceConfiguration configuration = getEmailServiceConfigurationMsg.getConfiguration();
        XmlObjectAssembler.store(configuration, out);
        Properties properties = getEmailServiceConfigurationMsg.getProperties();
        XmlObjectAssembler.store(properties, out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        EmailServiceConfiguration configuration = (EmailServiceConfiguration)XmlObjectAssembler.restore(in);
        Properties properties = (Properties)XmlObjectAssembler.restore(in);
        return new EmailServiceConfigurationMsg(session, id, configuration, properties);
    }

    private static final String className = decodeText(decodeChars(""));

    // Decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5b;
        }
        return chars;
    }

    private static String decodeText(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

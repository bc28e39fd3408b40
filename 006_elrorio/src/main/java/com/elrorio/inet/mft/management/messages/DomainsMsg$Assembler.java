package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DomainsMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 31;
    }

    public Class getMessageClass() {
        return DomainsMsg.domainsMsgClass ==  null ? DomainsMsg.domainsMsgClass = DomainsMsg.loadClass(className) : DomainsMsg.domainsMsgClass;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        DomainsMsg getDomainsMsg = (DomainsMsg)msg;
        DomainDescriptor[] domains = getDomainsMsg.getDescriptors();
        XmlObjectAssembler.store(domains, out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        DomainDescriptor[] domains = (DomainDescriptor[])(DomainDescriptor[])XmlObjectAssembler.restore(in);
        return new DomainsMsg(session, id, domains);
    }

    private static final String className = decodeText(decodeChars(""));

    // Decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    private static String decodeText(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

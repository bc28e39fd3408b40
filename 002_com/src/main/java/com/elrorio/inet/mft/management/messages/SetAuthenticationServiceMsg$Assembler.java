package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetAuthenticationServiceMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 131;
    }

    public Class getMessageClass() {
        return SetAuthenticationServiceMsg.messageClass == null
                ? (SetAuthenticationServiceMsg.messageClass = SetAuthenticationServiceMsg.loadClass(encodedStrings[1]))
                : SetAuthenticationServiceMsg.messageClass;
    }

    public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
        SetAuthenticationServiceMsg msg = (SetAuthenticationServiceMsg) managerMsg;
        BytesCodec.writeString(msg.getDomainName(), encodedStrings[0], outputStream);
        XmlObjectAssembler.store(msg.getDescriptor(), outputStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        String domainName = BytesCodec.readString(inputStream, encodedStrings[0]);
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(inputStream);
        return new SetAuthenticationServiceMsg(session, id, domainName, descriptor);
    }

    private static final String[] encodedStrings;

    static {
        encodedStrings = new String[] {
                decodeString(toKeyChars("")), decodeString(toKeyChars(""))
        };
    }

    private static char[] toKeyChars(String originalValue) {
        char achar[] = originalValue.toCharArray();
        if(achar.length == 1)
            achar[0] ^= 82;
        return achar;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decodeString(char achar[]) {
        for(int j = 0; j < achar.length; j++) {
            char c = (char)(achar[j] ^ (char)(j % 5 == 0 ? 17 : j % 5 == 1 ? 58 : j % 5 == 2 ? 58 : j % 5 == 3 ? 44 : 82));
            achar[j] = c;
        }

        return (new String(achar)).intern();
    }
}

package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDatastoreServiceMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 132;
    }

    public Class getMessageClass() {
        return SetDatastoreServiceMsg.messageClass == null
                ? (SetDatastoreServiceMsg.messageClass = SetDatastoreServiceMsg.loadClass(encodedStrings[1]))
                : SetDatastoreServiceMsg.messageClass;
    }

    public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
        SetDatastoreServiceMsg msg = (SetDatastoreServiceMsg) managerMsg;
        BytesCodec.writeString(msg.getDomainName(), encodedStrings[0], outputStream);
        XmlObjectAssembler.store(msg.getDescriptor(), outputStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        String domainName = BytesCodec.readString(inputStream, encodedStrings[0]);
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(inputStream);
        return new SetDatastoreServiceMsg(session, id, domainName, descriptor);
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
            achar[0] ^= 90;
        return achar;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decodeString(char achar[]) {
        for(int j = 0; j < achar.length; j++) {
            char c = (char)(achar[j] ^ (char)(j % 5 == 0 ? 78 : j % 5 == 1 ? 111 : j % 5 == 2 ? 100 : j % 5 == 3 ? 56 : 90));
            achar[j] = c;
        }

        return (new String(achar)).intern();
    }
}

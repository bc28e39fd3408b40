package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDomainParametersMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 34;
    }

    public Class getMessageClass() {
        return SetDomainParametersMsg.messageClass == null
                ? (SetDomainParametersMsg.messageClass = SetDomainParametersMsg.loadClass(encodedStrings[1]))
                : SetDomainParametersMsg.messageClass;
    }

    public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
        SetDomainParametersMsg msg = (SetDomainParametersMsg) managerMsg;
        BytesCodec.writeString(msg.getDomainName(), encodedStrings[0], outputStream);
        BytesCodec.writeString(msg.getNewDescription(), encodedStrings[0], outputStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        String domainName = BytesCodec.readString(inputStream, encodedStrings[0]);
        String newDescription = BytesCodec.readString(inputStream, encodedStrings[0]);
        return new SetDomainParametersMsg(session, id, domainName, newDescription);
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
            achar[0] ^= 14;
        return achar;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decodeString(char achar[]) {
        for(int j = 0; j < achar.length; j++) {
            char c = (char)(achar[j] ^ (char)(j % 5 == 0 ? 71 : j % 5 == 1 ? 63 : j % 5 == 2 ? 123 : j % 5 == 3 ? 80 : 14));
            achar[j] = c;
        }

        return (new String(achar)).intern();
    }
}

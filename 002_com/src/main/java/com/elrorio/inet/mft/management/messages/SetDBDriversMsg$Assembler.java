package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDBDriversMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 20;
    }

    public Class getMessageClass() {
        return SetDBDriversMsg.messageClass == null
                ? (SetDBDriversMsg.messageClass = SetDBDriversMsg.loadClass(encodedStrings))
                : SetDBDriversMsg.messageClass;
    }

    public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
        SetDBDriversMsg msg = (SetDBDriversMsg) managerMsg;
        XmlObjectAssembler.store(msg.getDrivers(), outputStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        String[] drivers = (String[]) (String[]) XmlObjectAssembler.restore(inputStream);
        return new SetDBDriversMsg(session, id, drivers);
    }

    private static final String encodedStrings;

    static {
        encodedStrings = decodeString(toKeyChars(""));
    }

    private static char[] toKeyChars(String originalValue) {
        char achar[] = originalValue.toCharArray();
        if(achar.length == 1)
            achar[0] ^= 9;
        return achar;
    }

    // XOR-decodes an obfuscated string constant with a five-character key
    private static String decodeString(char achar[]) {
        for(int j = 0; j < achar.length; j++) {
            char c = (char)(achar[j] ^ (char)(j % 5 == 0 ? 88 : j % 5 == 1 ? 119 : j % 5 == 2 ? 6 : j % 5 == 3 ? 63 : 9));
            achar[j] = c;
        }

        return (new String(achar)).intern();
    }
}

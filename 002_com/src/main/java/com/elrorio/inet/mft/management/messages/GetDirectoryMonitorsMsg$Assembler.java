package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetDirectoryMonitorsMsg$Assembler implements ManagerMsgAssembler {

    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public int getMessageType() {
        return 151;
    }

    public Class getMessageClass() {
        if (GetDirectoryMonitorsMsg.messageClass == null) {
            String className = strings[1];
            GetDirectoryMonitorsMsg.messageClass = GetDirectoryMonitorsMsg.loadClass(className);
        }
        return GetDirectoryMonitorsMsg.messageClass;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        GetDirectoryMonitorsMsg getDirectoryMonitorsMsg = (GetDirectoryMonitorsMsg)msg;
        String domainName = getDirectoryMonitorsMsg.getDomainName();
        BytesCodec.writeString(domainName, strings[0], out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        String domainName = BytesCodec.readString(in, strings[0]);
        return new GetDirectoryMonitorsMsg(session, id, domainName);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x48;
        }
        return chars;
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

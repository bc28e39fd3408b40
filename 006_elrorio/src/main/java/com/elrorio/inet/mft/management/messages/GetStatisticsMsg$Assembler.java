package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteArrayIO;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * GetStatisticsMsg assembler
 */
public class GetStatisticsMsg$Assembler implements ManagerMsgAssembler {

    // encoded strings, decoded once when the class is initialized
    private static final String[] STRINGS = {decode(prepare("")),
            decode(prepare(""))};

    public int getMessageType() {
        return 80;
    }

    public Class getMessageClass() {
        return GetStatisticsMsg.class;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        ByteArrayIO.writeString(((GetStatisticsMsg) message).getDomainName(), STRINGS[1], out);
    }

    public ManagerMsg restore(Session session, long id, InputStream in) throws IOException {
        String domainName = ByteArrayIO.readString(in, STRINGS[1]);
        return new GetStatisticsMsg(session, id, domainName);
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x61;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

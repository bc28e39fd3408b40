package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Account;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreAccountMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 42;
    }

    public Class getMessageClass() {
        return StoreAccountMsg.messageClass == null ? (StoreAccountMsg.messageClass = StoreAccountMsg.classForName(encodedStrings[1])) : StoreAccountMsg.messageClass;
    }

    public void store(ManagerMsg managerMsg, OutputStream stream)
            throws IOException {
        StoreAccountMsg msg = (StoreAccountMsg) managerMsg;
        BytesCodec.writeString(msg.getDomainName(), encodedStrings[0], stream);
        XmlObjectAssembler.store(msg.getAccount(), stream);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {

        String domainName = BytesCodec.readString(stream, encodedStrings[0]);
        Account account = (Account) XmlObjectAssembler.restore(stream);
        return new StoreAccountMsg(session, id, domainName, account);
    }

    private static final String[] encodedStrings = {
            decryptString(toXorChars("")),

            decryptString(toXorChars(""))};


    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String s) {
        char cs[] = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x30;
        }
        return cs;
    }

    private static String decryptString(char[] xored) {
        int ss = xored.length;
        for (int mm = 0; ss > mm; mm++)
            xored[mm] ^= toFactor(mm);

        return new String(xored).intern();
    }

    private static int toFactor(int i) {
        switch (i % 5) {
            case 0:
                return 21;

            case 1:
                return 51;

            case 2:
                return 59;

            case 3:
                return 119;

            default:
                return 48;
        }
    }
}

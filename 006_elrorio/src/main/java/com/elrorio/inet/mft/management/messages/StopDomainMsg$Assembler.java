package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StopDomainMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 111;
    }

    public Class getMessageClass() {
        return StopDomainMsg.messageClass == null ? (StopDomainMsg.messageClass = StopDomainMsg.classForName(encodedStrings[0])) : StopDomainMsg.messageClass;
    }

    public void store(ManagerMsg managerMsg, OutputStream stream)
            throws IOException {
        StopDomainMsg msg = (StopDomainMsg) managerMsg;
        BytesCodec.writeString(msg.getDomainName(), encodedStrings[1], stream);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {

        String domainName = BytesCodec.readString(stream, encodedStrings[1]);
        return new StopDomainMsg(session, id, domainName);
    }

    private static final String[] encodedStrings = {
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))};


    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String s) {
        char cs[] = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x75;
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
                return 18;

            case 1:
                return 52;

            case 2:
                return 127;

            case 3:
                return 5;

            default:
                return 117;
        }
    }

}

package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.AccountTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreAccountTemplateMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 44;
    }

    public Class getMessageClass() {
        return StoreAccountTemplateMsg.messageClass == null ? (StoreAccountTemplateMsg.messageClass = StoreAccountTemplateMsg.classForName(encodedStrings[1])) : StoreAccountTemplateMsg.messageClass;
    }

    public void store(ManagerMsg managerMsg, OutputStream stream)
            throws IOException {
        StoreAccountTemplateMsg msg = (StoreAccountTemplateMsg) managerMsg;
        BytesCodec.writeString(msg.getDomainName(), encodedStrings[0], stream);
        XmlObjectAssembler.store(msg.getTemplate(), stream);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {

        String domainName = BytesCodec.readString(stream, encodedStrings[0]);
        AccountTemplate template = (AccountTemplate) XmlObjectAssembler.restore(stream);
        return new StoreAccountTemplateMsg(session, id, domainName, template);
    }

    private static final String[] encodedStrings = {
            decryptString(toXorChars("")),

            decryptString(toXorChars(""))};



    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String s) {
        char cs[] = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x47;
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
                return 116;

            case 1:
                return 31;

            case 2:
                return 2;

            case 3:
                return 116;

            default:
                return 71;
        }
    }

}

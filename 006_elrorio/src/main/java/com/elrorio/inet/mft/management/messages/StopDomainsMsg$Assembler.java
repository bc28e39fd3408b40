package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StopDomainsMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 113;
    }

    public Class getMessageClass() {
        return StopDomainsMsg.messageClass == null ? (StopDomainsMsg.messageClass = StopDomainsMsg.classForName(encodedStrings[1])) : StopDomainsMsg.messageClass;
    }

    public void store(ManagerMsg managerMsg, OutputStream stream)
            throws IOException {
        Assert.areEqual(getMessageClass(), managerMsg.getClass(), encodedStrings[0]);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        return new StopDomainsMsg(session, id);
    }

    private static final String[] encodedStrings = {
            decryptString(toXorChars("")),

            decryptString(toXorChars(""))};


    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String s) {
        char cs[] = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x55;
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
                return 85;

            case 1:
                return 22;

            case 2:
                return 22;

            case 3:
                return 23;

            default:
                return 85;
        }
    }

}

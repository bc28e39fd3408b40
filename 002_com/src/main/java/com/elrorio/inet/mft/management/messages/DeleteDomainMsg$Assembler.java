package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteDomainMsg$Assembler implements ManagerMsgAssembler {
    private static final String[] strings;

    public int getMessageType() {
        return 33;
    }

    public Class getMessageClass() {
        if (DeleteDomainMsg.messageClass == null) {
            DeleteDomainMsg.messageClass = DeleteDomainMsg.loadClass(strings[0]);
        }
        return DeleteDomainMsg.messageClass;
    }

    public void store(ManagerMsg msg, OutputStream inStream) throws IOException {
        DeleteDomainMsg deleteDomainMsg = (DeleteDomainMsg)msg;
        BytesCodec.writeString(deleteDomainMsg.getDomainName(), strings[1], inStream);
    }

    public ManagerMsg restore(Session inSession, long id, InputStream inStream)
            throws IOException {
        String domainName = BytesCodec.readString(inStream, strings[1]);
        return new DeleteDomainMsg(inSession, id, domainName);
    }

    // Masks the first character of strings shorter than two characters.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 79;
        }
        return chars;
    }

    // XORs every character with a five-entry cyclic key.
    private static String decodeChars(char[] array) {
        int n = 0;
        int length = array.length;
        while (length > n) {
            array[n] ^= (char) (n % 5) == 0 ? 81
                    : (char) (n % 5) == 1 ? 78 : (char) (n % 5) == 2
                            ? 29
                            : (char) (n % 5) == 3 ? 113 : 79;
            n++;
        }
        return new String(array).intern();
    }

    static {
        strings = new String[] {
                 decodeChars(prepareChars("")),
                 decodeChars(prepareChars("")) };
    }
}

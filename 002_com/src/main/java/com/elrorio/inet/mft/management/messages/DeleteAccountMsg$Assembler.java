package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteAccountMsg$Assembler implements ManagerMsgAssembler {
    private static final String[] strings;

    public int getMessageType() {
        return 43;
    }

    public Class getMessageClass() {
        if (DeleteAccountMsg.messageClass == null) {
            DeleteAccountMsg.messageClass = DeleteAccountMsg.loadClass(strings[0]);
        }
        return DeleteAccountMsg.messageClass;
    }

    public void store(ManagerMsg msg, OutputStream inStream) throws IOException {
        DeleteAccountMsg deleteAccountMsg = (DeleteAccountMsg)msg;
        BytesCodec.writeString(deleteAccountMsg.getDomainName(), strings[1],
                inStream);
        BytesCodec.writeString(deleteAccountMsg.getAccountName(), strings[1],
                inStream);
    }

    public ManagerMsg restore(Session inSession, long id, InputStream inStream)
            throws IOException {
        String domainName = BytesCodec.readString(inStream, strings[1]);
        String accountName = BytesCodec.readString(inStream, strings[1]);
        return new DeleteAccountMsg(inSession, id, domainName, accountName);
    }

    // Masks the first character of strings shorter than two characters.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 38;
        }
        return chars;
    }

    // XORs every character with a five-entry cyclic key.
    private static String decodeChars(char[] array) {
        int n = 0;
        int length = array.length;
        while (length > n) {
            array[n] ^= (char) (n % 5) == 0 ? 103
                    : (char) (n % 5) == 1 ? 37 : (char) (n % 5) == 2
                            ? 71
                            : (char) (n % 5) == 3 ? 111 : 38;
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

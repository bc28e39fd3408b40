package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteAccountTemplateMsg$Assembler implements ManagerMsgAssembler {
    private static final String[] strings;

    public int getMessageType() {
        return 45;
    }

    public Class getMessageClass() {
        if (DeleteAccountTemplateMsg.messageClass == null) {
            DeleteAccountTemplateMsg.messageClass = DeleteAccountTemplateMsg.loadClass(strings[0]);
        }
        return DeleteAccountTemplateMsg.messageClass;
    }

    public void store(ManagerMsg msg, OutputStream inStream) throws IOException {
        DeleteAccountTemplateMsg deleteAccountTemplateMsg =
            (DeleteAccountTemplateMsg)msg;
        BytesCodec.writeString(deleteAccountTemplateMsg.getDomainName(),
            strings[1], inStream);
        BytesCodec.writeString(deleteAccountTemplateMsg.getTemplateName(),
            strings[1], inStream);
    }

    public ManagerMsg restore(Session inSession, long id, InputStream inStream)
            throws IOException {
        String domainName = BytesCodec.readString(inStream, strings[1]);
        String templateName = BytesCodec.readString(inStream, strings[1]);
        return new DeleteAccountTemplateMsg(
                inSession, id, domainName, templateName);
    }

    // Masks the first character of strings shorter than two characters.
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 26;
        }
        return chars;
    }

    // XORs every character with a five-entry cyclic key.
    private static String decodeChars(char[] array) {
        int n = 0;
        int length = array.length;
        while (length > n) {
            array[n] ^= (char) (n % 5) == 0 ? 120
                    : (char) (n % 5) == 1 ? 83 : (char) (n % 5) == 2
                            ? 56
                            : (char) (n % 5) == 3 ? 23 : 26;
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

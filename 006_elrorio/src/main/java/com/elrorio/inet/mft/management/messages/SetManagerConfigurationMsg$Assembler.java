package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetManagerConfigurationMsg$Assembler implements ManagerMsgAssembler {

    private static final String className = (decodeString(xorChars("")));

    public int getMessageType() {
        return 9;
    }

    public Class getMessageClass() {
        return SetManagerConfigurationMsg.messageClass == null ?
                (SetManagerConfigurationMsg.messageClass = SetManagerConfigurationMsg.loadClass(className)) : SetManagerConfigurationMsg.messageClass;
    }

    public void store(ManagerMsg message, OutputStream os) throws IOException {
        XmlObjectAssembler.store(((SetManagerConfigurationMsg) message).getConfiguration(), os);
    }

    public ManagerMsg restore(Session session, long id, InputStream is) throws IOException {
        ManagerConfiguration configuration = (ManagerConfiguration) XmlObjectAssembler.restore(is);
        return new SetManagerConfigurationMsg(session, id, configuration);
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 107;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int size = chars.length;
        int limit = size;
        for (int counter = 0; limit > counter; counter++) {
            char v = chars[counter];
            chars[counter] = (char) (v ^ (0 == counter % 5 ? 62 : 1 == counter % 5 ? 28 : 2 == counter % 5 ? 93 : 3 == counter % 5 ? 38 : 107));
        }

        return new String(chars).intern();
    }
}

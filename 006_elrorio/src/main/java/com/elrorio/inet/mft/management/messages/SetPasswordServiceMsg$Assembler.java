package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetPasswordServiceMsg$Assembler implements ManagerMsgAssembler {

    private static final String[] strings = {(decodeString(xorChars(""))), (decodeString(xorChars("")))};

    public int getMessageType() {
        return 137;
    }

    public Class getMessageClass() {
        return SetPasswordServiceMsg.messageClass == null ?
                (SetPasswordServiceMsg.messageClass = SetPasswordServiceMsg.loadClass(strings[1])) : SetPasswordServiceMsg.messageClass;
    }

    public void store(ManagerMsg msg, OutputStream os) throws IOException {
        final SetPasswordServiceMsg message = (SetPasswordServiceMsg) msg;
        BytesCodec2.writeString(message.getDomainName(), strings[0], os);
        XmlObjectAssembler.store(message.getDescriptor(), os);
    }

    public ManagerMsg restore(Session session, long id, InputStream is) throws IOException {
        String domainName = BytesCodec2.readString(is, strings[0]);
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(is);
        return new SetPasswordServiceMsg(session, id, domainName, descriptor);
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 10;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int size = chars.length;
        int limit = size;
        for (int counter = 0; limit > counter; counter++) {
            char v = chars[counter];
            chars[counter] = (char) (v ^ (0 == counter % 5 ? 55 : 1 == counter % 5 ? 124 : 2 == counter % 5 ? 80 : 3 == counter % 5 ? 120 : 10));
        }

        return new String(chars).intern();
    }
}

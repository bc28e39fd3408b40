package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetLogServiceMsg$Assembler implements ManagerMsgAssembler {

    private static final String[] strings = {(decodeString(xorChars(""))), (decodeString(xorChars("")))};

    public int getMessageType() {
        return 133;
    }

    public Class getMessageClass() {
        return SetLogServiceMsg.messageClass == null ?
                (SetLogServiceMsg.messageClass = SetLogServiceMsg.loadClass(strings[1])) : SetLogServiceMsg.messageClass;
    }

    public void store(ManagerMsg message, OutputStream os) throws IOException {
        SetLogServiceMsg request = (SetLogServiceMsg) message;
        BytesCodec2.writeString(request.getDomainName(), strings[0], os);
        XmlObjectAssembler.store(request.getDescriptor(), os);
        XmlObjectAssembler.store(request.getConfiguration(), os);
    }

    public ManagerMsg restore(Session session, long id, InputStream is) throws IOException {
        String domainName = BytesCodec2.readString(is, strings[0]);
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(is);
        LogConfiguration configuration = (LogConfiguration) XmlObjectAssembler.restore(is);
        return new SetLogServiceMsg(session, id, domainName, descriptor, configuration);
    }

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 105;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int size = chars.length;
        int limit = size;
        for (int counter = 0; limit > counter; counter++) {
            char v = chars[counter];
            chars[counter] = (char) (v ^ (0 == counter % 5 ? 76 : 1 == counter % 5 ? 32 : 2 == counter % 5 ? 95 : 3 == counter % 5 ? 41 : 105));
        }

        return new String(chars).intern();
    }
}

package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.BytesCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetSyslogServiceMsg$Assembler implements ManagerMsgAssembler {
    public int getMessageType() {
        return 200;
    }

    public Class getMessageClass() {
        return null != SetSyslogServiceMsg.messageClass ? SetSyslogServiceMsg.messageClass
                : (SetSyslogServiceMsg.messageClass = SetSyslogServiceMsg.loadClass(names[0]));
    }

    public void store(ManagerMsg msg, OutputStream os) throws IOException {
        SetSyslogServiceMsg m = (SetSyslogServiceMsg) msg;

        BytesCodec.writeString(m.getDomainName(), names[1], os);
        XmlObjectAssembler.store(m.getDescriptor(), os);
    }

    public ManagerMsg restore(Session s, long id, InputStream is) throws IOException {
        String domainName = BytesCodec.readString(is, names[1]);
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(is);

        return new SetSyslogServiceMsg(s, id, domainName, descriptor);
    }


    private static final String[] names = {(decode(toXorChars(
            ""))), (decode(toXorChars(
            "")))};


    /**
     * Returns the chars of the given string, masking a lone character with the key.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '\'';
        return chars;
    }

    /**
     * Returns the interned string decoded from the given char array.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] ^= ((i % 5 == 0) ? 0x44 :
                    (i % 5 == 1) ? 0x1a :
                            (i % 5 == 2) ? 0x05 :
                                    (i % 5 == 3) ? 0x04 : 0x27);

        return new String(chars).intern();
    }
}

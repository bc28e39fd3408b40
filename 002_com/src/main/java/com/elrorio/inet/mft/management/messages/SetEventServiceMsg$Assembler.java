package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetEventServiceMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 135;
    }

    public Class getMessageClass() {
        if (SetEventServiceMsg.messageClass == null) {
            SetEventServiceMsg.messageClass = SetEventServiceMsg.loadClass(texts[1]);
        }
        return SetEventServiceMsg.messageClass;
    }

    public void store(ManagerMsg message, OutputStream output) throws IOException {
        SetEventServiceMsg msg = (SetEventServiceMsg) message;
        BytesCodec.writeString(msg.getDomainName(), texts[0], output);
        XmlObjectAssembler.store(msg.getDescriptor(), output);
    }

    public ManagerMsg restore(Session session, long id, InputStream input) throws IOException {
        String domainName = BytesCodec.readString(input, texts[0]);
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(input);
        return new SetEventServiceMsg(session, id, domainName, descriptor);
    }

    // Reverses the XOR masking applied to the string constants.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String[] texts = {
            decode(toXorChars("")),
            decode(toXorChars(""))
    };

}

package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetAuthenticationServiceMsg$Assembler implements ManagerMsgAssembler {

    private static final String[] strings = {
            decode(toChars("")),
            decode(toChars(""))
    };

    public int getMessageType() {
        return 131;
    }

    public Class getMessageClass() {
        return SetAuthenticationServiceMsg.messageClass == null
                ? SetAuthenticationServiceMsg.messageClass = SetAuthenticationServiceMsg.classForName(strings[1])
                : SetAuthenticationServiceMsg.messageClass;
    }

    public void store(ManagerMsg message, OutputStream out) throws IOException {
        SetAuthenticationServiceMsg msg = (SetAuthenticationServiceMsg)message;

        BytesCodec2.writeString(msg. getDomainName(), strings[0], out);
        XmlObjectAssembler.store(msg.getDescriptor(), out);
    }

    public ManagerMsg restore(Session session, long requestId, InputStream in) throws IOException {
        String domainName = BytesCodec2.readString(in, strings[0]);
        ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(in);
        return new SetAuthenticationServiceMsg(session, requestId, domainName, descriptor);
    }

    // Masked string constants are decoded with a repeating five-value XOR key.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

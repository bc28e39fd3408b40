package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.BytesCodec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestAuthenticationServiceMsg$Assembler implements ManagerMsgAssembler {

    private static final String CODEC_PARAMETER = xor(xor(""));

    public int getMessageType() {
        return 120;
    }

    public Class getMessageClass() {
        return TestAuthenticationServiceMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream outputStream) throws IOException {
        TestAuthenticationServiceMsg testAuthenticationServiceMsg = (TestAuthenticationServiceMsg) msg;
        XmlObjectAssembler.store(testAuthenticationServiceMsg.getDescriptor(), outputStream);
        BytesCodec2.writeString(testAuthenticationServiceMsg.getLogin(), CODEC_PARAMETER, outputStream);
        BytesCodec2.writeString(testAuthenticationServiceMsg.getPassword(), CODEC_PARAMETER, outputStream);
    }

    public ManagerMsg restore(Session session, long id, InputStream inputStream) throws IOException {
        ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(inputStream);
        String login = BytesCodec2.readString(inputStream, CODEC_PARAMETER);
        String password = BytesCodec2.readString(inputStream, CODEC_PARAMETER);
        return new TestAuthenticationServiceMsg(session, id, descriptor, login, password);
    }

    // Decodes an obfuscated string constant.
    private static char[] xor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x42);
        }
        return chars;
    }

    private static String xor(char[] chars) {
        int u = 0;
        int len = chars.length;
        while (u < len) {
            int k;
            switch (u % 5) {
                case 0:
                    k = 88;
                    break;
                case 1:
                    k = 86;
                    break;
                case 2:
                    k = 98;
                    break;
                case 3:
                    k = 24;
                    break;
                default:
                    k = 66;
            }
            chars[u] = (char) (chars[u] ^ k);
            u++;
        }
        return new String(chars).intern();
    }

}

package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDatastoreServiceMsg$Assembler implements ManagerMsgAssembler {
    
    private static final String ENCODING = decode(toChars(""));
    
    public int getMessageType() {
        return 132;
    }
    
    public Class getMessageClass() {
        return SetDatastoreServiceMsg.class;
    }
    
    public void store(ManagerMsg msg, OutputStream dos) throws IOException {
        SetDatastoreServiceMsg message = (SetDatastoreServiceMsg)msg;
        BytesCodec2.writeString(message.getDomainName(), ENCODING, dos);
        XmlObjectAssembler.store(message.getDescriptor(), dos);
    }
    
    public ManagerMsg restore(Session session, long id, InputStream dis) throws IOException {
        String domainName = BytesCodec2.readString(dis, ENCODING);
        ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(dis);
        return new SetDatastoreServiceMsg(session, id, domainName, descriptor);
    }
    
    // Masks the first character of single-character constants.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }
    
    // Decodes an obfuscated string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StartDomainMsg$Assembler implements ManagerMsgAssembler {
    public StartDomainMsg$Assembler() {
    }

    public int getMessageType() {
        return 110;
    }

    public Class getMessageClass() {
        return StartDomainMsg.messageClass == null
                ? (StartDomainMsg.messageClass = StartDomainMsg.classForName(texts[1]))
                : StartDomainMsg.messageClass;
    }

    public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        BytesCodec2.writeString(((StartDomainMsg) msg).getDomainName(), texts[0], stream);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        String domainName = BytesCodec2.readString(stream, texts[0]);
        return new StartDomainMsg(session, id, domainName);
    }

    private static final String texts[] = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
    };

    private static char[] toXorChars(String text) {
        char chars[] = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'N';
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the stored strings
    private static String decodeXor(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length;i++) {
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] ^= '{';
                    break;

                case 1: // '\001'
                    chars[i] ^= '\037';
                    break;

                case 2: // '\002'
                    chars[i] ^= '\r';
                    break;

                case 3: // '\003'
                    chars[i] ^= '\005';
                    break;

                default:
                    chars[i] ^= 'N';
                    break;
            }
        }

        return (new String(chars)).intern();
    }

}

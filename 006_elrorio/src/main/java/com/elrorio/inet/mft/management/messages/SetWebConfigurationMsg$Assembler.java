package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.Session;
import com.elrorio.inet.BytesCodec2;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetWebConfigurationMsg$Assembler implements ManagerMsgAssembler {
    private static final String className = decodeXor(toXorChars(""));

    public SetWebConfigurationMsg$Assembler() {
    }

    public int getMessageType() {
        return 12;
    }

    public Class getMessageClass() {
        return SetWebConfigurationMsg.messageClass == null
                ? (SetWebConfigurationMsg.messageClass = SetWebConfigurationMsg.classForName(className))
                : SetWebConfigurationMsg.messageClass;
    }

    public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        SetWebConfigurationMsg setWebMsg = (SetWebConfigurationMsg) msg;
        XmlObjectAssembler.store(setWebMsg.getConfiguration(), stream);
        XmlObjectAssembler.store(setWebMsg.getResources(), stream);
        BytesCodec2.writeBytes(setWebMsg.getLogoData(), stream);
    }

    public ManagerMsg restore(Session session, long id, InputStream stream) throws IOException {
        WebConfiguration configuration = (WebConfiguration)XmlObjectAssembler.restore(stream);
        TaggedProperties[] resources = (TaggedProperties[])XmlObjectAssembler.restore(stream);
        byte[] logoData = BytesCodec2.readBytes(stream);
        return new SetWebConfigurationMsg(session, id, configuration, resources, logoData);
    }

    private static char[] toXorChars(String text) {
        char chars[] = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'X';
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the stored strings
    private static String decodeXor(char[] chars) {
        int i = 0;
        for (int length = chars.length; i < length;i++) {
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] ^= '+';
                    break;

                case 1: // '\001'
                    chars[i] ^= 'a';
                    break;

                case 2: // '\002'
                    chars[i] ^= 'h';
                    break;

                case 3: // '\003'
                    chars[i] ^= '2';
                    break;

                default:
                    chars[i] ^= 'X';
                    break;
            }
        }

        return (new String(chars)).intern();
    }

}

package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextCodec implements Codec2 {
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public String getName() {
        return strings[0];
    }

    public Class getType() {
        Class messageClass;
        if(TextPayload.cachedClass == null) {
            messageClass = TextPayload.cachedClass = TextPayload.loadClass(strings[3]);
        } else {
            messageClass = TextPayload.cachedClass;
        }

        return messageClass;
    }

    public String getCode() {
        return strings[2];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream stream) throws IOException {
        TextPayload payload = (TextPayload)command;
        MessageIO.writeToken(getName(), strings[1], false, false, stream);
        MessageIO.writeToken(payload.getText(), strings[1], false, true, stream);
    }

    public Command read(Session session, InputStream stream) throws IOException {

        String name = MessageIO.readToken(stream, false, strings[1]);
        if(!name.equalsIgnoreCase(getName())) {
            return null;
        } else {
            String text = MessageIO.readToken(stream, true, strings[1]);
            return new TextPayload(session, text);
        }
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'c';
        }

        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 40;
                break;
            case 1:
                key = 117;
                break;
            case 2:
                key = 14;
                break;
            case 3:
                key = 89;
                break;
            default:
                key = 99;
            }

            chars[i] ^= (char)key;
        }

        return (new String(chars)).intern();
    }
}

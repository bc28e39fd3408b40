package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TextMessageCodec3 implements Codec2 {
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public String getName() {
        return strings[3];
    }

    public Class getType() {
        Class messageClass;
        if(NamedParameterEvent.cachedClass == null) {
            messageClass = NamedParameterEvent.cachedClass = NamedParameterEvent.loadClass(strings[2]);
        } else {
            messageClass = NamedParameterEvent.cachedClass;
        }

        return messageClass;
    }

    public String getCode() {
        return strings[0];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream stream) throws IOException {
        NamedParameterEvent event = (NamedParameterEvent)command;
        MessageIO.writeToken(this.getName(), TextMessageCodec3.strings[1], false, false, stream);
        MessageIO.writeToken(event.getValue(), TextMessageCodec3.strings[1], false, true, stream);
    }

    public Command read(Session session, InputStream stream) throws IOException {
        String value = MessageIO.readToken(stream, false, strings[1]);
        if(!value.equalsIgnoreCase(this.getName())) {
            return null;
        } else {
            value = MessageIO.readToken(stream, true, strings[1]);
            return new NamedParameterEvent(session, value == null?"":value);
        }
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'Q';
        }

        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 38;
                break;
            case 1:
                key = 109;
                break;
            case 2:
                key = 115;
                break;
            case 3:
                key = 44;
                break;
            default:
                key = 81;
            }

            chars[i] ^= (char)key;
        }

        return (new String(chars)).intern();
    }
}

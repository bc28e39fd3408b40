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

    public Class getMessageClass() {
        Class messageClass;
        if(NamedParameterEvent.cachedClass == null) {
            messageClass = NamedParameterEvent.cachedClass = NamedParameterEvent.loadClass(strings[2]);
        } else {
            messageClass = NamedParameterEvent.cachedClass;
        }

        return messageClass;
    }

    public String getTag() {
        return strings[0];
    }

    public boolean isEncrypted() {
        return false;
    }

    public void writeMessage(Command command, OutputStream stream) throws IOException {
        NamedParameterEvent event = (NamedParameterEvent)command;
        MessageIO.writeString(this.getName(), TextMessageCodec3.strings[1], false, false, stream);
        MessageIO.writeString(event.getValue(), TextMessageCodec3.strings[1], false, true, stream);
    }

    public Command readMessage(Session session, InputStream stream) throws IOException {
        String value = MessageIO.readString(stream, false, strings[1]);
        if(!value.equalsIgnoreCase(this.getName())) {
            return null;
        } else {
            value = MessageIO.readString(stream, true, strings[1]);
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

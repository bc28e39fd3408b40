package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PairMessageCodec implements Codec2 {
    private static final String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public String getName() {
        return strings[3];
    }

    public Class getType() {
        Class messageClass;
        if(CommandEvent2.cachedClass == null) {
            messageClass = CommandEvent2.cachedClass = CommandEvent2.loadClass(strings[0]);
        } else {
            messageClass = CommandEvent2.cachedClass;
        }

        return messageClass;
    }

    public String getCode() {
        return strings[1];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream stream) throws IOException {
        CommandEvent2 event = (CommandEvent2)command;
        MessageIO.writeToken(this.getName(), strings[2], false, false, stream);
        MessageIO.writeToken(event.getCommand(), strings[2], false, true, stream);
        MessageIO.writeToken(event.getArgument(), strings[2], false, true, stream);
    }

    public Command read(Session session, InputStream stream) throws IOException {
        String value = MessageIO.readToken(stream, false, strings[2]);
        if(!value.equalsIgnoreCase(this.getName())) {
            return null;
        } else {
            value = MessageIO.readToken(stream, false, strings[2]);
            String argument = MessageIO.readToken(stream, false, strings[2]);
            return new CommandEvent2(session, value, argument == null? "" : argument);
        }
    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= '\u001b';
        }

        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            int key;
            switch(i % 5) {
            case 0:
                key = 84;
                break;
            case 1:
                key = 49;
                break;
            case 2:
                key = 102;
                break;
            case 3:
                key = 73;
                break;
            default:
                key = 27;
            }

            chars[i] ^= (char)key;
        }

        return (new String(chars)).intern();
    }
}

/*
 * Serializes a TextMessage as its name token followed by its text, and parses that pair back into
 * a TextMessage bound to the session. The codec reports itself as disabled, and its type is loaded
 * by name once and cached in TextMessage.cachedClass.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringSerializer2 implements Codec2 {
	
    private static final String[] strings = {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    public StringSerializer2() {
    }

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        return (com.elrorio.inet.TextMessage.cachedClass == null) ? (com.elrorio.inet.TextMessage.cachedClass = com.elrorio.inet.TextMessage.loadClass(strings[1])) : com.elrorio.inet.TextMessage.cachedClass;
    }

    public String getCode() {
        return strings[3];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream outputstream)
        throws IOException {
        TextMessage textmessage = (TextMessage) command;
        MessageIO.writeToken(getName(), strings[0], false, false, outputstream);
        // The text goes out with the second flag set, as StringPairSerializer does for its
        // arguments, whereas the name uses false for both flags.
        MessageIO.writeToken(textmessage.getText(), strings[0], false, true, outputstream);
    }

    public Command read(Session messagebinding, InputStream inputstream)
        throws IOException {

        String s = MessageIO.readToken(inputstream, false, strings[0]);
        // A first token that does not match the name, compared ignoring case, returns null without
        // reading further.
        if (!s.equalsIgnoreCase(getName()))
            return null;
        // Reuses s for the text token, which is read with the first flag true, unlike the name
        // read above, which passes false.
        s = MessageIO.readToken(inputstream, true, strings[0]);

        return new TextMessage(messagebinding, s);
    }

    // Decodes an encoded string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3c;
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

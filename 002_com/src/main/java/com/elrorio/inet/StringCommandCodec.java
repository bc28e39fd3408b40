/*
 * Reads and writes NamedStringEvent2 as two MessageIO tokens, the command name and then the
 * event's value, with labels[0] passed to every token call. read gives null when the first token
 * does not match, and in that case the value is not read. The event class is loaded by name once
 * and cached on NamedStringEvent2. isHidden always reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringCommandCodec implements Codec2 {

    public String getCommandName() {
        return labels[3];
    }

    /**
     * On the first call the class is loaded through NamedStringEvent2.loadClass and stored in
     * NamedStringEvent2.cachedClass.
     */
    public Class getCommandClass() {
        return NamedStringEvent2.cachedClass == null ? (NamedStringEvent2.cachedClass =
                NamedStringEvent2.loadClass(labels[2])) : NamedStringEvent2.cachedClass;
    }

    public String getDescription() {
        return labels[1];
    }

    public boolean isHidden() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        NamedStringEvent2 event = (NamedStringEvent2) command;
        // The name token is written with a final flag of false and the value token with true; read
        // passes false and then true in the same order.
        MessageIO.writeToken(getCommandName(), labels[0], false, false, out);
        MessageIO.writeToken(event.getValue(), labels[0], false, true, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        String name = MessageIO.readToken(in, false, labels[0]);
        // The match ignores case. On a mismatch only the first token has been consumed from the
        // stream.
        if (!name.equalsIgnoreCase(getCommandName())) {
            return null;
        }
        String value = MessageIO.readToken(in, true, labels[0]);
        return new NamedStringEvent2(session, value);
    }

    /**
     * Entry 0 goes to every token call, 1 is the description, 2 is the event class name, and 3 is
     * the command name.
     */
    private static final String[] labels = {
        // 0
        xorDecode(toXorChars("")),

        // 1
        xorDecode(toXorChars("")),

        // 2
        xorDecode(toXorChars("")),

        // 3
        xorDecode(toXorChars(""))
    };

    /**
     * Returns the characters of input unchanged, except that a one-character input first has its
     * character XORed with 0x4d.
     */
    private static char[] toXorChars(String input){
        char[] chars = input.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 0x4d;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed keys chosen by index modulo 5, then
     * interns the result.
     */
    private static String xorDecode(char[] chars){
        class KeyProvider {
            int get(int index){
                switch(index % 5){
                    case 0: return 0x1e;
                    case 1: return 0x62;
                    case 2: return 0x23;
                    case 3: return 0x48;
                }
                return 0x4d;
            }
        }
        KeyProvider keyProvider = new KeyProvider();

        int n = chars.length;
        for(int i=0; i<n; i++){
            chars[i] = (char)(chars[i] ^ keyProvider.get(i));
        }
        return new String(chars).intern();
    }
}

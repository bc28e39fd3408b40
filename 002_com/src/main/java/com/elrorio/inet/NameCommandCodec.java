/*
 * Reads and writes NameCommand as two MessageIO tokens, the codec name and then the command's
 * value, with labels[0] passed to every token call. read gives null when the first token does not
 * match the name, and in that case the value is not read. The command class is loaded by name once
 * and cached on NameCommand. isEnabled always reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.inet.command.Codec2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NameCommandCodec implements Codec2 {

    public String getName() {
        return labels[1];
    }

    /**
     * On the first call the class is loaded through NameCommand.loadClass and stored in
     * NameCommand.cachedClass.
     */
    public Class getType() {
        return NameCommand.cachedClass == null ? (NameCommand.cachedClass =
                NameCommand.loadClass(labels[3])) : NameCommand.cachedClass;
    }

    public String getCode() {
        return labels[2];
    }

    public boolean isEnabled() {
        return false;
    }

    public void write(Command command, OutputStream out) throws IOException {
        NameCommand nameCommand = (NameCommand) command;
        // The name token is written with a final flag of false and the value token with true; read
        // passes false and then true in the same order.
        MessageIO.writeToken(getName(), labels[0], false, false, out);
        MessageIO.writeToken(nameCommand.getValue(), labels[0], false, true, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        String name = MessageIO.readToken(in, false, labels[0]);
        // The match ignores case. On a mismatch only the first token has been consumed from the
        // stream.
        if (!name.equalsIgnoreCase(getName())) {
            return null;
        }
        String value = MessageIO.readToken(in, true, labels[0]);
        return new NameCommand(session, value);
    }

    /**
     * Entry 0 goes to every token call, 1 is the name, 2 is the code, and 3 is the command class
     * name.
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
     * character XORed with 0x1b.
     */
    private static char[] toXorChars(String input){
        char[] chars = input.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 0x1b;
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
                    case 0: return 0x5f;
                    case 1: return 0x2c;
                    case 2: return 0x19;
                    case 3: return 0x14;
                }
                return 0x1b;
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

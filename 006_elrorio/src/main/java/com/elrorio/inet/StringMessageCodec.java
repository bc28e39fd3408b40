/*
 * Codec for ValueCommand. Writing emits the command name token followed by the command's value;
 * reading checks the name and takes the value from the next token. Both directions use the same
 * separator entry, and the handled class is cached in ValueCommand's static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec implements Codec2 {

    public StringMessageCodec() {
        super();
    }

    public String getName() {
        return strings[2];
    }

    public Class getType() {
        return (ValueCommand.cachedClass == null) ? (ValueCommand.cachedClass = ValueCommand.classForName(strings[3])) : ValueCommand.cachedClass;
    }

    public String getCode() {
        return strings[0];
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * The value token is written with the last flag set, unlike the name token, and read uses the
     * matching flag for it, so the two calls must change together.
     */
    public void write(Command c, OutputStream output) throws IOException {
        ValueCommand cmd = (ValueCommand) c;
        MessageIO.writeToken(getName(), strings[1], false, false, output);
        MessageIO.writeToken(cmd.getValue(), strings[1], false, true, output);
    }

    /**
     * When the first token does not equal the name, ignoring case, the method returns null and
     * leaves the value token unread.
     */
    public Command read(Session messageBinding, InputStream input) throws IOException {
        boolean commandDiscriminatorIsOk = MessageIO.readToken(input, false, strings[1]).equalsIgnoreCase(getName());
        if (!commandDiscriminatorIsOk) {
            return null;
        }
        String message = MessageIO.readToken(input, true, strings[1]);
        return new ValueCommand(messageBinding, message);
    }

    private static char[] toXorChars(String s) {
        char[] value = s.toCharArray();
        if (value.length == 1) {
            value[0] ^= 98;
        }
        return value;
    }

    // Decodes a string constant with a rotating five-value XOR key.
    private static String xorDecode(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) a[i] = (char) (a[i] ^ ((i % 5 == 0) ? 4 : (i % 5 == 1) ? 91 : (i % 5 == 2) ? 115 : (i % 5 == 3) ? 83 : 98));
        return new String(a).intern();
    }

    private static final String[] strings = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

}

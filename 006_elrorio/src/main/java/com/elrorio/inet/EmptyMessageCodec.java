/*
 * Codec for a command with no parameters. Writing emits only the command name token; reading
 * checks that token and builds a SimpleCommand2 bound to the session. The handled type is resolved
 * by name through SimpleCommand2's static cache, so this codec and that class share one cached
 * value. isEnabled reports false.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec implements Codec2 {

    public EmptyMessageCodec() {
        super();
    }

    public String getName() {
        return strings[4];
    }

    /**
     * On the first call the resolved Class is stored in SimpleCommand2.cachedClass, and later
     * calls return it without another lookup.
     */
    public Class getType() {
        return (SimpleCommand2.cachedClass == null) ? (SimpleCommand2.cachedClass = SimpleCommand2.classForName(strings[0])) : SimpleCommand2.cachedClass;
    }

    public String getCode() {
        return strings[2];
    }

    public boolean isEnabled() {
        return false;
    }

    /**
     * Compares exact runtime classes, so a subclass of the handled type does not satisfy the
     * assertion.
     */
    public void write(Command c, OutputStream output) throws IOException {
        Assert.areEqual(c.getClass(), getType(), strings[3]);
        MessageIO.writeToken(getName(), strings[1], false, false, output);
    }

    /**
     * Returns null instead of throwing when the first token does not match the name, ignoring
     * case, so both upper-case and lower-case forms of the name are accepted.
     */
    public Command read(Session messageBinding, InputStream input) throws IOException {
        boolean commandDiscriminatorIsOk = MessageIO.readToken(input, false, strings[1]).equalsIgnoreCase(getName());
        if (!commandDiscriminatorIsOk) {
            return null;
        }
        return new SimpleCommand2(messageBinding);
    }

    private static char[] toXorChars(String s) {
        char[] value = s.toCharArray();
        if (value.length == 1) {
            value[0] ^= 39;
        }
        return value;
    }

    // Decodes a string constant with a rotating five-value XOR key.
    private static String xorDecode(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) a[i] = (char) (a[i] ^ ((i % 5 == 0) ? 92 : (i % 5 == 1) ? 43 : (i % 5 == 2) ? 59 : (i % 5 == 3) ? 121 : 39));
        return new String(a).intern();
    }

    private static final String[] strings = new String[]{
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

}

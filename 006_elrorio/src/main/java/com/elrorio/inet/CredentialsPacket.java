/*
 * Carries a username and password as byte arrays inside a command bound to a session. Strings
 * given to the second constructor are encoded with the same table entry that getUsername and
 * getPassword later use to decode them, so a round trip uses one charset name both ways.
 * getParametersString renders the id, username and password as text, and accept passes the packet
 * to a CredentialsHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class CredentialsPacket extends Command {

    private final byte[] usernameBytes;
    private final byte[] passwordBytes;

    /**
     * Assert rejects null arrays before they are stored; each array is kept as given, not copied.
     */
    public CredentialsPacket(Session binding, byte[] usernameBytes, byte[] passwordBytes) {
        super(binding);
        Assert.notNull(usernameBytes);
        this.usernameBytes = usernameBytes;
        Assert.notNull(passwordBytes);
        this.passwordBytes = passwordBytes;
    }

    public CredentialsPacket(Session binding, String username, String password) {
        this(binding,
                StringTools.encode(username, strings[0]),
                StringTools.encode(password, strings[0])
        );
    }

    /**
     * Returns the stored array itself, so a caller that changes it also changes what later
     * getUsername calls decode.
     */
    public byte[] getUsernameBytes() {
        return usernameBytes;
    }

    public String getUsername() {
        return StringTools.decode(usernameBytes, strings[0]);
    }

    public byte[] getPasswordBytes() {
        return passwordBytes;
    }

    public String getPassword() {
        return StringTools.decode(passwordBytes, strings[0]);
    }

    public String getName() {
        return strings[4];
    }

    public String getParametersString() {
        return new StringBuffer().append(strings[3])
                .append(id).append(strings[2]).append(getUsername())
                .append(strings[1]).append(getPassword())
                .toString();
    }

    /**
     * The cast is unchecked; a handler that is not a CredentialsHandler raises ClassCastException
     * here.
     */
    protected void accept(EventHandler eventHandler) {
        ((CredentialsHandler) eventHandler).handle(this);
    }

    /**
     * A one-character string gets one extra XOR here before xorDecode runs; longer strings pass
     * through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] value = s.toCharArray();
        if (value.length == 1) {
            value[0] ^= 122;
        }
        return value;
    }

    // Decodes a string constant with a rotating five-value XOR key.
    private static String xorDecode(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) a[i] = (char) (a[i] ^ ((i % 5 == 0) ? 80 : (i % 5 == 1) ? 96 : (i % 5 == 2) ? 80 : (i % 5 == 3) ? 108 : 122));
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

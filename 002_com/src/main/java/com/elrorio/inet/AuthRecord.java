/*
 * Holds one session's user name and password as byte arrays and turns them into an outgoing
 * HexDataCommand. The string constructor and the string getters convert through StringTools with
 * one shared charset entry from s. toMessage writes the user bytes and then the password bytes
 * through BytesCodec2.writeBytes, and copies the record's sequence onto the message. toString
 * prints the user but never the password.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;

public final class AuthRecord {

    private final Session owner;
    private long sequence;
    private final byte[] userBytes;
    private final byte[] passwordBytes;

    /**
     * All three arguments must be non-null. The arrays are kept as given, so later changes made by
     * the caller show up in the getters and in toMessage.
     */
    public AuthRecord(Session owner, byte[] userBytes, byte[] passwordBytes) {
        Assert.notNull(owner);
        this.owner = owner;

        Assert.notNull(userBytes);
        this.userBytes = userBytes;

        Assert.notNull(passwordBytes);
        this.passwordBytes = passwordBytes;
    }

    public AuthRecord(Session owner, String user, String password) {
        // Both values use the same entry s[2] that getUser and getPassword decode with, so a
        // string passed in here comes back the same from the getters.
        this(owner, StringTools.encode(user, s[2]), StringTools.encode(
                password, s[2]));
    }

    public Session getOwner() {
        return owner;
    }

    public long getSequence() {
        return sequence;
    }

    /**
     * The sequence stays 0 until this is called, and toMessage copies its current value, so set it
     * before building the message.
     */
    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public byte[] getUserBytes() {
        return userBytes;
    }

    public String getUser() {
        return StringTools.decode(userBytes, s[2]);
    }

    public byte[] getPasswordBytes() {
        return passwordBytes;
    }

    public String getPassword() {
        return StringTools.decode(passwordBytes, s[2]);
    }

    public HexDataCommand toMessage() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            BytesCodec2.writeBytes(userBytes, bos);
            BytesCodec2.writeBytes(passwordBytes, bos);

            HexDataCommand message = new HexDataCommand(owner,
                    bos.toByteArray());
            message.setSequence(sequence);
            return message;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String toString() {
        // The password is always shown as four asterisks, whatever its length.
        return new StringBuffer().append(s[0]).append(getUser()).append(s[1]).append("****").toString();
    }

    /**
     * Reverses a per-position XOR in place. Each char is XORed with one of five masks picked by
     * index mod 5, so index 7 uses the third mask, and the result is interned.
     */
    private static String decode(char[] c) {
        for (int i = 0, j = (c = c).length; i < j; i++) {
            char current = c[i];
            char mask;
            switch (i % 5) {
                case 0: // '\0'
                    mask = 'L';
                    break;

                case 1: // '\001'
                    mask = '\027';
                    break;

                case 2: // '\002'
                    mask = 'T';
                    break;

                case 3: // '\003'
                    mask = '!';
                    break;

                default:
                    mask = '\024';
                    break;
            }
            c[i] = (char) (current ^ mask);
        }

        return (new String(c)).intern();
    }

    private static char[] toChars(String s1) {
        char chars[];
        // Only a one-char input is changed here. Its single char is XORed with the last mask,
        // because the length check inside is then always false.
        if ((chars = s1.toCharArray()).length == 1) chars[0] ^= chars.length >= 2 ? '\0' : '\024';
        return chars;
    }

    /**
     * Text constants built once during class initialization. s[2] serves as the charset name for
     * both encoding and decoding.
     */
    private static final String[] s = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

}

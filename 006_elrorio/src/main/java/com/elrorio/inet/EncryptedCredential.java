/*
 * Holds one named credential: cipher name, label, salt, encrypted bytes and comment. Both byte
 * arrays are copied on construction and again on every getter. needsReencrypt compares the cipher
 * name with DEFAULT_CIPHER, and the two reencrypt methods build a new instance from this one's
 * fields after passing the bytes through a cipher from a CipherRegistry. Any exception raised
 * there is rethrown as InetIOException carrying only the cause's message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class EncryptedCredential {

    private final String name;
    private final String cipherName;
    private final String label;
    private final byte[] salt;
    private final byte[] encryptedData;
    private final String comment;

    public static final String DEFAULT_CIPHER = decodeString(encodeChars(""));

    /**
     * Every argument must be non-null; Assert checks all of them before any field is set. When
     * ControlFlags.enabled is set, each construction flips the static Event.toggled, so two
     * constructions restore its earlier value.
     */
    public EncryptedCredential(String name, String cipherName, String label, byte[] salt, byte[] encryptedData, String comment) {
        boolean enabled = ControlFlags.enabled;
        Assert.notNull(name);
        Assert.notNull(cipherName);
        Assert.notNull(label);
        Assert.notNull(salt);
        Assert.notNull(encryptedData);
        Assert.notNull(comment);

        this.name = name;
        this.cipherName = cipherName;
        this.label = label;
        // Copies are stored so that later changes to the caller's arrays cannot alter this record.
        this.salt = (byte[]) salt.clone();
        this.encryptedData = (byte[]) encryptedData.clone();
        this.comment = comment;
        if (enabled) {
            Event.toggled = !Event.toggled;
        }
    }

    public String getName() {
        return name;
    }

    public boolean needsReencrypt() {
        // The comparison ignores case, so a cipher name that differs from DEFAULT_CIPHER only in
        // letter case does not need re-encryption.
        return !cipherName.equalsIgnoreCase(DEFAULT_CIPHER);
    }

    public String getCipherName() {
        return cipherName;
    }

    public String getLabel() {
        return label;
    }

    public byte[] getSalt() {
        // Each call returns a fresh copy, so callers cannot modify the stored salt.
        return (byte[]) salt.clone();
    }

    public byte[] getEncryptedData() {
        return (byte[]) encryptedData.clone();
    }

    public String getComment() {
        return comment;
    }

    public EncryptedCredential reencrypt(CipherRegistry registry, CipherParams params) throws InetIOException {
        Assert.notNull(registry);
        Assert.notNull(params);

        // When the cipher already matches DEFAULT_CIPHER, the same instance is returned and no
        // registry call is made.
        if (!needsReencrypt()) {
            return this;
        }

        try {
            // Runs the stored bytes through the decryptor for the current cipher and labels the
            // result with DEFAULT_CIPHER. Name, label, salt and comment are kept unchanged.
            byte[] data = registry.createDecryptor(cipherName, params).doFinal(encryptedData);
            return new EncryptedCredential(name, DEFAULT_CIPHER, label, salt, data, comment);
        } catch (Exception cause) {
            // Only the message survives; the cause's type and stack trace are dropped.
            throw new InetIOException(cause.getMessage());
        }
    }

    public EncryptedCredential reencrypt(String cipherName, CipherRegistry registry, CipherParams params) throws InetIOException {
        Assert.isValidString(cipherName);
        Assert.notNull(registry);
        Assert.notNull(params);

        try {
            // Unlike the one-argument form, this always transforms the data, even when cipherName
            // equals the current cipher. It uses the encryptor for the given name.
            byte[] data = registry.createEncryptor(cipherName, params).doFinal(encryptedData);
            return new EncryptedCredential(name, cipherName, label, salt, data, comment);
        } catch (Exception cause) {
            throw new InetIOException(cause.getMessage());
        }
    }

    public String toString() {
        // The suffix is chosen by needsReencrypt.
        return name + strings[2] + (needsReencrypt() ? strings[1] : strings[0]);
    }

    private static final String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    // Reverses the XOR masking applied to the string constants.
    private static char[] encodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 110; break;
                case 1: key = 26; break;
                case 2: key = 7; break;
                case 3: key = 14; break;
                default: key = 13; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

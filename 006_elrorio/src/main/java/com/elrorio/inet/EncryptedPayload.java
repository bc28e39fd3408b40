/*
 * Holds a named payload whose value string names the cipher its data is under, together with a
 * copied attribute map and a copied byte array. A value equal to DEFAULT_VALUE, ignoring case,
 * marks plain data. transform uses the value to pick a decryptor from a CipherRegistry, and
 * transformTo encrypts under a named algorithm; both return new instances and leave this one
 * unchanged. Any failure in the cipher step is rethrown as KeyParseException carrying only the
 * original message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EncryptedPayload {

    public static final String DEFAULT_VALUE = decodeString
            (decodeChars(""));

    private final String name;
    private final String value;
    private final Map attributes;
    private final byte[] data;

    /**
     * The map and array are copied, so later changes to the caller's objects do not reach this
     * instance; the map copy is shallow, so attribute values themselves are shared.
     */
    public EncryptedPayload(String name, String value, Map attributes, byte[] data) {
        super();
        Assert.notNull(name);
        Assert.notNull(value);
        Assert.notNull(attributes);
        Assert.notNull(data);
        this.name = name;
        this.value = value;
        this.attributes = new HashMap(attributes);
        this.data = (byte[]) data.clone();
    }

    public String getName() {
        return name;
    }

    /**
     * Because the comparison ignores case, a value that differs from DEFAULT_VALUE only in letter
     * case also counts as unmodified.
     */
    public boolean isModified() {
        return !value.equalsIgnoreCase(DEFAULT_VALUE);
    }

    public String getValue() {
        return value;
    }

    public String getAttribute(String attribute) {
        return (String) attributes.get(attribute);
    }

    public Iterator attributeNames() {
        return attributes.keySet().iterator();
    }

    /**
     * A fresh clone is returned on every call, so callers cannot alter the stored bytes.
     */
    public byte[] getData() {
        return (byte[]) data.clone();
    }

    /**
     * An unmodified payload returns this same instance, without touching the registry. Otherwise
     * the decrypted bytes go into a new payload whose value is reset to DEFAULT_VALUE.
     */
    public EncryptedPayload transform(CipherRegistry registry, CipherKey key) throws KeyParseException {

        Assert.notNull(registry);
        Assert.notNull(key);

        if (!isModified()) {
            return this;
        }

        try {
            final byte[] data = registry.createDecryptor(value, key).doFinal(this.data);
            return new EncryptedPayload(name, DEFAULT_VALUE, this.attributes, data);
        } catch (Exception e) {
            throw new KeyParseException(e.getMessage());
        }
    }

    /**
     * Encrypts whatever data is held, even if it is already encrypted. The result's value becomes
     * the algorithm string, so a later transform on it decrypts with that same algorithm.
     */
    public EncryptedPayload transformTo(String algorithm, CipherRegistry registry, CipherKey key) throws KeyParseException {

        Assert.isValidString(algorithm);
        Assert.notNull(registry);
        Assert.notNull(key);

        try {
            final byte[] data = registry.createEncryptor(algorithm, key).doFinal(this.data);
            return new EncryptedPayload(name, algorithm, attributes, data);
        } catch (Exception e) {
            throw new KeyParseException(e.getMessage());
        }
    }

    /**
     * Appends decoded[0] to the name, then decoded[2] if the payload is modified or decoded[1] if
     * not.
     */
    public String toString() {
        return name + decoded[(0)] + (isModified() ? decoded[(2)] : decoded[(1)]);
    }

    private static final String[] decoded = new String[3];
    static {
        decoded[(0)] = decodeString(decodeChars(""));
        decoded[(1)] = decodeString(decodeChars(""));
        decoded[(2)] = decodeString(decodeChars(""));
    }

    private static char[] decodeChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 47;
        }
        return chars;
    }

    private static String decodeString(char[] c) {
        for(int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0: c[i] = (char) (c[i] ^ 63); break;
                case 1: c[i] = (char) (c[i] ^ 31); break;
                case 2: c[i] = (char) (c[i] ^ 71); break;
                case 3: c[i] = (char) (c[i] ^ 96); break;
                default: c[i] = (char) (c[i] ^ 47); break;
            }
        }
        return new String(c).intern();
    }
}

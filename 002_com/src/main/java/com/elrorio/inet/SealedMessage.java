/*
 * An immutable message made of a name, an algorithm name, a property map and a payload; an
 * algorithm equal to defaultName (ignoring case) marks the payload as plain. The constructor
 * copies both the map and the payload, and getPayload returns a clone. decryptWith and encryptWith
 * each run the payload through a cipher from a CipherRegistry and return a new SealedMessage with
 * the same name and properties. Any exception from the cipher lookup or from doFinal is rethrown
 * as a KeyException that carries only its message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SealedMessage {

    //~ Static fields/initializers ---------------------------------------------

    public static final String defaultName = decodeString(decodeChars(""));
    private static final String[] strings = { decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")) };

    //~ Instance fields --------------------------------------------------------

    private final String name;
    private final String algorithm;
    private final Map properties;
    private final byte[] payload;

    //~ Constructors -----------------------------------------------------------

    public SealedMessage(String name,
                         String algorithm,
                         Map properties,
                         byte[] payload) {
        Assert.notNull(name);
        Assert.notNull(algorithm);
        Assert.notNull(properties);
        Assert.notNull(payload);

        this.name = name;
        this.algorithm = algorithm;
        // The HashMap copy is shallow, and getProperty casts each value to String, so a non-String
        // value fails with ClassCastException when it is looked up.
        this.properties = new HashMap(properties);
        this.payload = (byte[]) payload.clone();
    }

    //~ Methods ----------------------------------------------------------------

    public String getName() {
        return name;
    }

    public boolean isEncrypted() {
        return !algorithm.equalsIgnoreCase(defaultName);
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getProperty(String key) {
        return (String) properties.get(key);
    }

    public Iterator getPropertyNames() {
        return properties.keySet().iterator();
    }

    public byte[] getPayload() {
        return (byte[]) payload.clone();
    }

    public SealedMessage decryptWith(CipherRegistry registry,
                                     CipherParams params) throws KeyException {
        Assert.notNull(registry);
        Assert.notNull(params);

        // A plain message is returned as the same object, without copying and without any cipher
        // lookup.
        if (!isEncrypted()) {
            return this;
        }

        byte[] plainText;

        try {
            // doFinal reads the internal payload array directly, with no extra clone.
            plainText = registry.getDecryptCipher(algorithm, params).doFinal(payload);

            // Giving the result defaultName as its algorithm is what makes isEncrypted return
            // false for it.
            return new SealedMessage(name, defaultName, properties, plainText);
        } catch (Exception e) {
            // Only the message text is kept; the type and stack of the original exception are not
            // passed on.
            throw new KeyException(e.getMessage());
        }
    }

    public SealedMessage encryptWith(String algorithm,
                                     CipherRegistry registry,
                                     CipherParams params) throws KeyException {
        // There is no isEncrypted check here, so a message that is already encrypted gets its
        // current payload processed again under the new algorithm.
        Assert.isValidString(algorithm);
        Assert.notNull(registry);
        Assert.notNull(params);

        byte[] cipherText;

        try {
            cipherText = registry.getEncryptCipher(algorithm, params).doFinal(payload);

            // The new algorithm name replaces the old one, while the name and properties carry
            // over.
            return new SealedMessage(name, algorithm, properties, cipherText);
        } catch (Exception e) {
            throw new KeyException(e.getMessage());
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(name);
        sb.append(strings[0]);
        // The output is the name, then strings[0], then strings[2] if the message is encrypted or
        // strings[1] if it is plain.
        sb.append(isEncrypted() ? strings[2] : strings[1]);

        return sb.toString();
    }

    private static char[] decodeChars(String in) {
        char[] result = in.toCharArray();

        if (result.length == 1) {
            // A lone character is XORed with 121, which is also the key decodeString uses where i
            // % 5 is 4.
            result[0] = (char) (result[0] ^ 121);
        }

        return result;
    }

    private static String decodeString(char[] in) {
        // XORs in place with five rotating keys by i % 5, then interns the result so equal values
        // share one instance.
        for (int i = 0, a = in.length; i < a; i++) {
            char ch = in[i];
            int key;

            switch (i % 5) {
            case 0:
                key = 0x33;
                break;
            case 1:
                key = 0x37;
                break;
            case 2:
                key = 0x5b;
                break;
            case 3:
                key = 0x65;
                break;
            default:
                key = 121;
                break;
            }

            in[i] = (char) (ch ^ key);
        }

        return new String(in).intern();
    }

}

package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The abstract base class for loading a key pair from a text-encoded private key,
 * decrypting the key with a passphrase when it is encrypted.
 */
public abstract class KeyPairLoader {

    private final static String headerPrefix = decodeString(decodeChars("")); //$NON-NLS-1$
    private final static String footerPrefix = decodeString(decodeChars("")); //$NON-NLS-1$
    private final static String continuationMarker = ""; //$NON-NLS-1$
    private final static String separator = ""; //$NON-NLS-1$
    private final static String charsetName = decodeString(decodeChars("")); //$NON-NLS-1$
    private final Base64 base64 = new Base64();

    private final CipherRegistry keyGen;

    private final static String[] strings = new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),};


    protected KeyPairLoader() {
        keyGen = new CipherRegistry();
        keyGen.register(strings[1], strings[2], 24);
    }

    /**
     * Loads the given text-encoded private key as a key pair. If the private key is
     * encrypted, it is decrypted using the passphrase.
     *
     * @param in         the text-encoded private key
     * @param passphrase the passphrase to use for decryption
     * @return the decoded key pair
     * @throws InetIOException if an I/O or decryption error occurs
     */

    public KeyPair loadKeyPair(byte[] in, String passphrase) throws InetIOException {
        Assert.notNull(in);
        Assert.notNull(passphrase);

        EncryptedPayload payload = parseKeyData(in);

        try {
            if (payload.isModified()) {
                HashedKey hk = new HashedKey(passphrase);
                payload = payload.transform(keyGen, hk);
            }
            RsaKeyPair ked = buildKeyPair(payload);
            return ked.toKeyPair();

        } catch (IOException e) {
            throw new InetIOException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new InetIOException(e.getMessage());
        }
    }

    /**
     * Composes a key pair based on the parsed payload.
     *
     * @param payload the payload
     * @return the key pair
     * @throws IOException if an I/O error occurs
     */
    protected abstract RsaKeyPair buildKeyPair(EncryptedPayload payload) throws IOException;

    /**
     * Returns the name of the key algorithm that the key data must contain.
     */
    protected abstract String getAlgorithm();

    private EncryptedPayload parseKeyData(byte[] buffer)

    {
        boolean b = loopGuard;
        try {
            String content = new String(buffer, charsetName);
            String[] lines = readLines(content);
            Map attributes = new HashMap();

            int i = parseHeaders(lines, attributes);

            // collect the encoded body that follows the headers
            StringBuffer sb = new StringBuffer();
            while (i < lines.length) {
                sb.append(lines[i]);
                i++;
                if (b) {
                    break;
                }
            }

            byte[] binary = base64.decode(sb.toString().toCharArray());

            DataStreamReader reader = new DataStreamReader(new ByteArrayInputStream(binary));

            reader.readInt();
            reader.readInt();
            String encryptionAlg = reader.readString();
            Assert.isTrue(encryptionAlg.toUpperCase().indexOf(getAlgorithm()) != -1, strings[0]);
            String encryptionMode = reader.readString();
            byte[] payload = reader.readBytes();

            return new EncryptedPayload(encryptionAlg, encryptionMode, attributes, payload);

        } catch (Exception e) {
            throw new IllegalArgumentException(strings[0]);
        }
    }

    private String[] readLines(String content) throws IOException {
        boolean b = loopGuard;
        BufferedReader reader = new BufferedReader(new StringReader(content));

        String header = reader.readLine();
        Assert.isTrue(header.startsWith(headerPrefix), strings[0]);

        List lines = new ArrayList();
        String previousLine = null;
        String line = reader.readLine();
        while (line != null) {
            // check for multiline headers
            if (previousLine != null && previousLine.endsWith(continuationMarker)) {
                lines.remove(lines.size() - 1);
                line = previousLine + line;
            }

            lines.add(line);

            previousLine = line;

            line = reader.readLine();

            if (b) {
                break;
            }
        }

        String footer = (String) lines.remove(lines.size() - 1);
        Assert.isTrue(footer.startsWith(footerPrefix), strings[0]);

        return (String[]) lines.toArray(new String[lines.size()]);
    }

    private int parseHeaders(String[] lines, Map attributes) {
        boolean b = loopGuard;
        int i = 0;
        int j = lines[i].indexOf(separator);
        do {
            if (i >= lines.length || j < 0) {
                return i;
            }

            // collect the headers
            attributes.put(lines[i].substring(0, j).trim(), j < lines[i].length() - 1 ? lines[i].substring(j + 1).trim() : ""); //$NON-NLS-1$


            i++;
            j = lines[i].indexOf(separator);

            if (b) {
                break;
            }

        }
        while (true);

        return i;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        return getClass().equals(o.getClass());
    }


    public static boolean loopGuard;

    private static char[] decodeChars(String input) {
        int bias = 13;
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= bias;
        return chars;
    }


    private static String decodeString(char[] chars) {
        String result;
        while (true) {
            for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5 == 4 ? 13 : i % 5 == 3 ? 66 : i % 5 == 2 ? 91 : i % 5 == 1 ? 34 : 62);

            result = new String(chars).intern();
            return result;
        }
    }

}

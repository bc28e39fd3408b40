/*
 * Reads and writes one public key as a text file. setPublicKey writes a header line from
 * constants[2], the Base64 text of the key's encoded bytes and a footer line from constants[3].
 * getPublicKey scans for a line containing constants[6] and joins trimmed lines until one
 * containing constants[5]. It then decodes that text and rebuilds an X.509-encoded key through
 * restoreKey, which tries the KeyFactory type in constants[1] before constants[0]. The file
 * accessors and both key methods are synchronized on the instance, so reads and writes through one
 * object do not interleave.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class PEMPublicKeyFile implements PublicKeyImporter, PublicKeyExporter {

    /**
     * Provider name for KeyFactory.getInstance. The single-argument constructor leaves it null,
     * and generateKey uses it only when StringTools.isValidString accepts it.
     */
    private String provider;

    protected File file;

    /**
     * Constructor
     */
    public PEMPublicKeyFile(String provider, File file) {
        setProvider(provider);
        setFile(file);
    }

    /**
     * Constructor
     */
    public PEMPublicKeyFile(File file) {
        this(null, file);
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String prov) {
        provider = prov;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        // Null is rejected here, so getPublicKey and setPublicKey can open the file without
        // checking it.
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        // Read once per call. When it is non-zero, both loops stop after their first pass, so at
        // most one line is gathered and only the first marked block is tried.
        int flowControl = KeyPairRecord.flowControl;
        BufferedReader reader = new BufferedReader(new FileReader(file));

        try {
            PublicKey key = null;
            String line0 = null;
            while ((line0 = reader.readLine()) != null) {
                // Each line containing constants[6] starts a candidate block. If that block
                // decodes to no key, the outer loop resumes after the block's end line, so a later
                // block can still succeed.
                if (line0.indexOf(constants[6]) != -1) {
                    String line1;
                    StringBuffer cache = new StringBuffer();

                    while ((line1 = reader.readLine()) != null) {
                        if (line1.indexOf(constants[5]) != -1) {
                            break;
                        }

                        // Trimming drops indentation and trailing spaces, so the Base64 lines join
                        // without whitespace.
                        cache.append(line1.trim());
                        if (flowControl != 0) {
                            Event.flowToggle = !Event.flowToggle;
                            break;
                        }
                    }

                    // If the file ends before an end marker, whatever was gathered is still
                    // decoded.
                    key = restoreKey(Base64Format.parseData(cache.toString()));
                    if (key != null) {
                        return new PublicKeyRecord(key);
                    }

                    if (flowControl != 0) {
                        break;
                    }
                }
            }

            // Reached when no line opens a block, or when no block decodes to a key under either
            // algorithm.
            throw new IOException(constants[4]);
        } finally {
            // Runs both when a key is returned and when an exception escapes.
            IOTools.close(reader);
        }
    }

    public synchronized void setPublicKey(PublicKeyRecord publicKey) throws IOException {
        // FileWriter truncates any existing content, so afterwards the file holds only this one
        // key.
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));

        try {
            writer.write(constants[2]);
            writer.newLine();

            // The key's getEncoded bytes are what getPublicKey later reads back through
            // X509EncodedKeySpec.
            writer.write(Base64Format.formatData(publicKey.getKey().getEncoded()));
            writer.newLine();

            writer.write(constants[3]);
            writer.newLine();
        } finally {
            IOTools.close(writer);
        }
    }

    /**
     * Returns null when neither algorithm accepts the bytes. Only an exception thrown while
     * building the spec becomes an IOException, and it carries just the original message.
     */
    private PublicKey restoreKey(byte[] encodedKey)
            throws IOException {
        PublicKey key;

        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(encodedKey);
            key = generateKey(spec, constants[1]);
            if (key == null) {
                key = generateKey(spec, constants[0]);
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        return key;
    }

    /**
     * Any failure is swallowed and reported as null: an unknown algorithm, an unknown provider, or
     * bytes the factory rejects. This lets restoreKey fall through to the next algorithm.
     */
    private PublicKey generateKey(KeySpec spec, String type) {
        PublicKey key = null;

        try {
            KeyFactory factory = StringTools.isValidString(provider) ? KeyFactory.getInstance(type, provider)
                    : KeyFactory.getInstance(type);

            key = factory.generatePublic(spec);
        } catch (Exception e) {
            key = null;
        }

        return key;
    }

    //// Constants ////
    private static final String[] constants = {unmaskString(maskString("")), unmaskString(maskString("")),
            unmaskString(maskString("")),
            unmaskString(maskString("")),
            unmaskString(maskString("")),
            unmaskString(maskString("")),
            unmaskString(maskString(""))};

    // Splits a protected constant into characters, pre-masking single-character values.
    private static char[] maskString(String maskedString) {
        // A one-character constant is XORed twice: first with 16 here, then with the index-0 mask
        // 112 in unmaskString.
        char[] characters = maskedString.toCharArray();

        if (characters.length == 1) {
            characters[0] = (char) (characters[0] ^ 16);
        }

        return characters;
    }

    // Restores a protected constant by XOR-ing each character with a position-dependent value.
    private static String unmaskString(char[] characters) {
        char mask;
        for (int i = 0, j = characters.length; i < j; i++) {
            // The masks repeat every five characters. Index 7 gives 7 % 5 = 2 and so mask 99;
            // indexes 4 and 9 fall to the default 16.
            switch (i % 5) {
                case 0:
                    mask = 112;
                    break;
                case 1:
                    mask = 99;
                    break;
                case 2:
                    mask = 99;
                    break;
                case 3:
                    mask = 95;
                    break;
                default:
                    mask = 16;
                    break;
            }

            characters[i] = (char) (characters[i] ^ mask);
        }

        // intern returns the pooled instance, so equal constants share one String object.
        return new String(characters).intern();
    }

}

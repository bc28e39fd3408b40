/*
 * Loads and saves an RSA or DSA public key as a Base64 blob of fields written through Data: a
 * format name, then the key's big integers. getPublicKey reads the text through loadData, then
 * tries the RSA restore and falls back to the DSA restore. setPublicKey picks the store method by
 * the key's runtime type and passes the bytes to saveData. Subclasses can override loadData and
 * saveData to change the text framing while keeping this binary layout. The public methods
 * synchronize on the instance around the shared file field.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * <p>
 * A public key is a class which can remember an RSA or DSA public key in the
 * format used by SSH.
 * </p>
 */
public class SshPublicKeyFile implements PublicKeyImporter, PublicKeyExporter {
    /**
     * Opened again on every load or save. setFile rejects null through Assert.
     */
    protected File file;
    /**
     * Slot 0 is the DSA format name and slot 2 the RSA format name. Slot 1 is passed to Data
     * alongside the format name. Slots 3 and 5 are the KeyFactory algorithms for RSA and DSA.
     * Slots 4 and 6 are the messages for a blob that cannot be read and for a key of unsupported
     * type.
     */
    private static final String[] strings = new String[]{
        decryptString(toKeyChars("")),
        decryptString(toKeyChars("")),
        decryptString(toKeyChars("")),
        decryptString(toKeyChars("")),
        decryptString(toKeyChars("")),
        decryptString(toKeyChars("")),
        decryptString(toKeyChars(""))
    };

    /**
     * <p>
     * Constructs a public key file.
     * </p>
     *
     * @param file a <code>File</code> to store keys in.
     */
    public SshPublicKeyFile(File file) {
        setFile(file);
    }

    /**
     * <p>
     * Retrieves the file object named by this public key.
     * </p>
     *
     * @return a <code>File</code> object associated with this public key.
     */
    public synchronized File getFile() {
        return file;
    }

    /**
     * <p>
     * Sets the <code>File</code> the public key is stored in.
     * </p>
     *
     * @param file the <code>File</code> associated with this public key file.
     */
    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * <p>
     * Retrieves the first public key in this file.
     * </p>
     *
     * @return a <code>PublicKeyRecord</code> object associated with this store.
     * @exception IOException when a problem occurs accessing this file.
     */
    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        // The reader is opened before the try block. If opening fails, there is nothing for the
        // finally block to close.
        BufferedReader in = new BufferedReader(new FileReader(file));

        try {
            byte[] data = loadData(in);
            // The restore methods return null, rather than throwing, when the format name does not
            // match or parsing fails. A DSA blob therefore falls through to the second attempt.
            PublicKey key = restoreRSAKey(data);

            if (key == null) {
                key = restoreDSAKey(data);
            }

            if (key == null) {
                throw new IOException(strings[4]);
            }

            return new PublicKeyRecord(key);
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * <p>
     * Sets the public key file data.
     * </p>
     *
     * @param publicKey an <code>PublicKeyRecord</code> object to store.
     * @exception IOException when a problem occurs accessing this file.
     */
    public synchronized void setPublicKey(PublicKeyRecord publicKey)
        throws IOException {
        // Opening with FileWriter replaces any earlier content of the file.
        BufferedWriter out = new BufferedWriter(new FileWriter(file));

        try {
            byte[] data;
            PublicKey key = publicKey.getKey();

            if (key instanceof RSAPublicKey) {
                data = storeRSAKey((RSAPublicKey) key);
            } else if (key instanceof DSAPublicKey) {
                data = storeDSAKey((DSAPublicKey) key);
            } else {
                throw new IOException(strings[6]);
            }

            saveData(data, out);
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * All lines are trimmed and joined with no separator, then split on spaces. Input "A B C"
     * decodes "B", and input "B" alone decodes "B". A token that ends one line and one that starts
     * the next merge into a single token.
     */
    protected byte[] loadData(BufferedReader in) throws IOException {
        String l;
        StringBuffer sb = new StringBuffer();

        while ((l = in.readLine()) != null) {
            sb.append(l.trim());
        }

        String[] data = StringTools.split(sb.toString(), " ", false);

        return Base64Format.parseData(data[(data.length < 2)
            ? 0
            : 1]);
    }

    /**
     * Writes only the Base64 blob on one line, which loadData reads back through its single-token
     * case.
     */
    protected void saveData(byte[] data, BufferedWriter out)
        throws IOException {
        out.write(Base64Format.formatData(data));
        out.newLine();
    }

    /**
     * The exponent is written before the modulus, and restoreRSAKey must read them in the same
     * order. toByteArray keeps a sign byte where needed, so new BigInteger on the read bytes gives
     * back the same positive value.
     */
    protected byte[] storeRSAKey(RSAPublicKey publicKey) throws IOException {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

        Data.writeValue(strings[2], strings[1], bytesOut);
        Data.writeValue(publicKey.getPublicExponent().toByteArray(), bytesOut);
        Data.writeValue(publicKey.getModulus().toByteArray(), bytesOut);

        return bytesOut.toByteArray();
    }

    protected PublicKey restoreRSAKey(byte[] data) {
        ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);

        try {
            String format = Data.readValue(bytesIn, strings[1]);

            if (!format.equals(strings[2])) {
                return null;
            }

            BigInteger publicExponent = new BigInteger(Data.readValue(bytesIn));
            BigInteger modulus = new BigInteger(Data.readValue(bytesIn));
            // RSAPublicKeySpec takes the modulus first, the reverse of the stored order.
            RSAPublicKeySpec publicSpec = new RSAPublicKeySpec(modulus,
                    publicExponent);

            return KeyFactory.getInstance(strings[3]).generatePublic(publicSpec);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Fields are written in the order p, q, g, y, and restoreDSAKey reads them back in that order.
     */
    protected byte[] storeDSAKey(DSAPublicKey publicKey) throws IOException {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DSAParams params = publicKey.getParams();

        Data.writeValue(strings[0], strings[1], bytesOut);
        Data.writeValue(params.getP().toByteArray(), bytesOut);
        Data.writeValue(params.getQ().toByteArray(), bytesOut);
        Data.writeValue(params.getG().toByteArray(), bytesOut);
        Data.writeValue(publicKey.getY().toByteArray(), bytesOut);

        return bytesOut.toByteArray();
    }

    protected PublicKey restoreDSAKey(byte[] data) {
        ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);

        try {
            String format = Data.readValue(bytesIn, strings[1]);

            if (!format.equals(strings[0])) {
                return null;
            }

            BigInteger p = new BigInteger(Data.readValue(bytesIn));
            BigInteger q = new BigInteger(Data.readValue(bytesIn));
            BigInteger g = new BigInteger(Data.readValue(bytesIn));
            BigInteger y = new BigInteger(Data.readValue(bytesIn));
            // DSAPublicKeySpec takes y first, then p, q, g, unlike the stored order.
            DSAPublicKeySpec publicSpec = new DSAPublicKeySpec(y,
                    p, q, g);

            return KeyFactory.getInstance(strings[5]).generatePublic(publicSpec);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Only a one-character input is changed, by XOR with 6.
     */
    private static char[] toKeyChars(String x) {
        char[] xprime = x.toCharArray();

        if (xprime.length == 1) {
            xprime[0] ^= 6;
        }

        return xprime;
    }

    /**
     * Each char is XORed with one of five keys by i % 5. For example, index 9 gives 9 % 5 = 4, so
     * it uses 6. The result is interned.
     */
    private static String decryptString(char[] x) {
        for (int i = 0; i < x.length; i++) {
            if ((i % 5) == 0) {
                x[i] ^= '2';
            } else if ((i % 5) == 1) {
                x[i] ^= '0';
            } else if ((i % 5) == 2) {
                x[i] ^= 'Q';
            } else if ((i % 5) == 3) {
                x[i] ^= '-';
            } else {
                x[i] ^= 6;
            }
        }

        return (new String(x)).intern();
    }
}

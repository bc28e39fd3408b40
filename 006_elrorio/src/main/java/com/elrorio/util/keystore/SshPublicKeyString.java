package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
public class SshPublicKeyString
    implements PublicKeyImporter,
    PublicKeyExporter {
    protected String string;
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
     * Constructs a public key string.
     * </p>
     */
    public SshPublicKeyString() {
    }

    /**
     * <p>
     * Constructs a public key string.
     * </p>
     *
     * @param string the string where public key is to be stored.
     */
    public SshPublicKeyString(String string) {
        setString(string);
    }

    /**
     * <p>
     * Retrieves the string object named by this public key.
     * </p>
     *
     * @return a <code>String</code> object associated with this public key.
     */
    public synchronized String getString() {
        return string;
    }

    /**
     * <p>
     * Sets the <code>String</code> the public key is stored in.
     * </p>
     *
     * @param string the <code>String</code> associated with this public key.
     */
    public synchronized void setString(String string) {
        Assert.notNull(string);
        this.string = string;
    }

    /**
     * <p>
     * Retrieves the public key held in this string.
     * </p>
     *
     * @return a <code>PublicKeyRecord</code> object associated with this store.
     * @exception IOException when the string holds no supported public key.
     */
    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        byte[] data = Base64Format.parseData(string);
        PublicKey key = restoreRSAKey(data);

        if (key == null) {
            key = restoreDSAKey(data);
        }

        if (key == null) {
            throw new IOException(strings[0]);
        }

        return new PublicKeyRecord(key);
    }

    /**
     * <p>
     * Sets the public key string data.
     * </p>
     *
     * @param publicKey an <code>PublicKeyRecord</code> object to store.
     * @exception IOException when the key type is not supported.
     */
    public synchronized void setPublicKey(PublicKeyRecord publicKey)
        throws IOException {
        byte[] data;
        PublicKey key = publicKey.getKey();

        if (key instanceof RSAPublicKey) {
            data = storeRSAKey((RSAPublicKey) key);
        } else if (key instanceof DSAPublicKey) {
            data = storeDSAKey((DSAPublicKey) key);
        } else {
            throw new IOException(strings[3]);
        }

        string = Base64Format.formatData(data);
    }

    protected byte[] storeRSAKey(RSAPublicKey publicKey) throws IOException {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

        Data.writeValue(strings[4], strings[2], bytesOut);
        Data.writeValue(publicKey.getPublicExponent().toByteArray(), bytesOut);
        Data.writeValue(publicKey.getModulus().toByteArray(), bytesOut);

        return bytesOut.toByteArray();
    }

    protected PublicKey restoreRSAKey(byte[] data) {
        ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);

        try {
            String format = Data.readValue(bytesIn, strings[2]);

            if (!format.equals(strings[4])) {
                return null;
            }

            BigInteger publicExponent = new BigInteger(Data.readValue(bytesIn));
            BigInteger modulus = new BigInteger(Data.readValue(bytesIn));
            RSAPublicKeySpec publicSpec = new RSAPublicKeySpec(modulus,
                    publicExponent);

            return KeyFactory.getInstance(strings[5]).generatePublic(publicSpec);
        } catch (Throwable t) {
            return null;
        }
    }

    protected byte[] storeDSAKey(DSAPublicKey publicKey) throws IOException {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DSAParams params = publicKey.getParams();

        Data.writeValue(strings[1], strings[2], bytesOut);
        Data.writeValue(params.getP().toByteArray(), bytesOut);
        Data.writeValue(params.getQ().toByteArray(), bytesOut);
        Data.writeValue(params.getG().toByteArray(), bytesOut);
        Data.writeValue(publicKey.getY().toByteArray(), bytesOut);

        return bytesOut.toByteArray();
    }

    protected PublicKey restoreDSAKey(byte[] data) {
        ByteArrayInputStream bytesIn = new ByteArrayInputStream(data);

        try {
            String format = Data.readValue(bytesIn, strings[2]);

            if (!format.equals(strings[1])) {
                return null;
            }

            BigInteger p = new BigInteger(Data.readValue(bytesIn));
            BigInteger q = new BigInteger(Data.readValue(bytesIn));
            BigInteger g = new BigInteger(Data.readValue(bytesIn));
            BigInteger y = new BigInteger(Data.readValue(bytesIn));
            DSAPublicKeySpec publicSpec = new DSAPublicKeySpec(y,
                    p, q, g);

            return KeyFactory.getInstance(strings[6]).generatePublic(publicSpec);
        } catch (Throwable t) {
            return null;
        }
    }

    private static char[] toKeyChars(String x) {
        char[] xprime = x.toCharArray();

        if (xprime.length == 1) {
            xprime[0] ^= '-';
        }

        return xprime;
    }

    private static String decryptString(char[] x) {
        for (int i = 0; i < x.length; i++) {
            if ((i % 5) == 0) {
                x[i] ^= '?';
            } else if ((i % 5) == 1) {
                x[i] ^= '1';
            } else if ((i % 5) == 2) {
                x[i] ^= 'c';
            } else if ((i % 5) == 3) {
                x[i] ^= '\t';
            } else {
                x[i] ^= '-';
            }
        }

        return (new String(x)).intern();
    }
}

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
 * A <code>PublicKeyRecord</code> record repository which saves the
 * public key in a SSH compatible in-memory string.
 *
 * @see PublicKeyRecord
 * @see SshPublicKeyFile
 */

public class SshPublicKeyString implements PublicKeyImporter, PublicKeyExporter {

    protected String string;

    /**
     * Constructs the public key string repository with
     * <code>null</code> string.
     */

    public SshPublicKeyString() {
    }

    /**
     * Construct the public key string repository with
     * the initial string.
     *
     * @param string - the initial string of this repository
     */

    public SshPublicKeyString(String string) {
        setString(string);
    }

    /**
     * Obtain the current string of this repository. The
     * string denotes the public key itself.
     *
     * @return the current string of this repository
     * @see #setString(String)
     */

    public synchronized String getString() {
        return string;
    }

    /**
     * Change the current string of this repository. This
     * string denotes the public key itself.
     *
     * @param string - the new string of this repository
     * @see #getString()
     */

    public synchronized void setString(String string) {
        Assert.notNull(string);
        this.string = string;
    }

    /**
     * Load the public key from this repository.
     *
     * @return the public key loaded from this repository
     * @throws IOException if this repository cannot be read
     * @see #setPublicKey(PublicKeyRecord)
     */

    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        byte[] data = Base64Format.parseData(string);
        PublicKey key = restoreRSAKey(data);
        if (key == null)
            key = restoreDSAKey(data);
        if (key == null)
            throw new IOException(strings[5]);
        return new PublicKeyRecord(key);
    }

    /**
     * Save the public key in the repository.
     *
     * @param secret - the public key to be saved in this repository
     * @throws IOException if this repository cannot be written
     * @see #getPublicKey()
     */

    public synchronized void setPublicKey(PublicKeyRecord secret) throws IOException {
        PublicKey key = secret.getKey();
        byte[] data;
        if (key instanceof RSAPublicKey)
            data = storeRSAKey((RSAPublicKey) key);
        else if (key instanceof DSAPublicKey)
            data = storeDSAKey((DSAPublicKey) key);
        else
            throw new IOException(strings[3]);
        string = Base64Format.formatData(data);
    }

    protected byte[] storeRSAKey(RSAPublicKey key)
            throws IOException {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream();
        Data.writeValue(strings[1], strings[2], bstream);
        Data.writeValue(key.getPublicExponent().toByteArray(), bstream);
        Data.writeValue(key.getModulus().toByteArray(), bstream);
        return bstream.toByteArray();
    }

    protected PublicKey restoreRSAKey(byte[] data) {
        ByteArrayInputStream bstream = new ByteArrayInputStream(data);
        try {
            if (!Data.readValue(bstream, strings[2]).equals(strings[1]))
                return null;
            BigInteger pubExp = new BigInteger(Data.readValue(bstream));
            BigInteger modulus = new BigInteger(Data.readValue(bstream));
            RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, pubExp);
            KeyFactory fact = KeyFactory.getInstance(strings[0]);
            return fact.generatePublic(spec);
        } catch (Throwable ioe) {
            return null;
        }
    }

    protected byte[] storeDSAKey(DSAPublicKey key)
            throws IOException {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream();
        DSAParams params = key.getParams();
        Data.writeValue(strings[4], strings[2], bstream);
        Data.writeValue(params.getP().toByteArray(), bstream);
        Data.writeValue(params.getQ().toByteArray(), bstream);
        Data.writeValue(params.getG().toByteArray(), bstream);
        Data.writeValue(key.getY().toByteArray(), bstream);
        return bstream.toByteArray();
    }

    protected PublicKey restoreDSAKey(byte[] data) {
        ByteArrayInputStream bstream = new ByteArrayInputStream(data);
        try {
            if (!Data.readValue(bstream, strings[2]).equals(strings[4]))
                return null;
            BigInteger p = new BigInteger(Data.readValue(bstream));
            BigInteger q = new BigInteger(Data.readValue(bstream));
            BigInteger g = new BigInteger(Data.readValue(bstream));
            BigInteger y = new BigInteger(Data.readValue(bstream));
            DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory fact = KeyFactory.getInstance(strings[6]);
            return fact.generatePublic(spec);
        } catch (Throwable ioe) {
            return null;
        }
    }

    // String constants, decoded by XOR at class initialization
    private static final String[] strings= {xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars("")), xorToString(toXorChars(""))};
    private static char[] toXorChars(String str) {
        char[] strToXOR = str.toCharArray();
        if (strToXOR.length == 1) {
            strToXOR[0] ^= 0x1e;
        }
        return strToXOR;
    }

    private static String xorToString(char[] chars) {
        for(int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= i % 5 == 0? '?': i % 5 == 1? 'e': i % 5 == 2? '+': i % 5 == 3? 'N': '\u001E';
        }
        return new String(chars).intern();
    }
}

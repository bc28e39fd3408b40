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
 * A <code>PublicKeyRecord</code> repository which saves the
 * public key in an SSH compatible file.
 *
 * @see PublicKeyRecord
 */

public class SshPublicKeyFile implements PublicKeyImporter, PublicKeyExporter {

    protected File file;

    /**
     * Construct the "SSH public key file" record repository
     * with the specified file.
     *
     * @param file - the file used to load and save the keys
     * @throws NullPointerException if <code>file</code> == null
     * @see #setFile(File)
     */

    public SshPublicKeyFile(File file) {
        setFile(file);
    }

    /**
     * Obtain the file used by this record repository.
     *
     * @return the file used by this record repository
     * @see #setFile(File)
     */

    public synchronized File getFile() {
        return file;
    }

    /**
     * Change the file used by this record repository.
     *
     * @param file - the file used by this record repository
     * @throws NullPointerException if <code>file</code> == null
     * @see #getFile()
     */

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Load a public key from the file.
     *
     * @return the public key loaded from this record repository
     * @throws IOException if this record repository cannot be read
     * @see #setPublicKey(PublicKeyRecord)
     */

    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        BufferedReader input = new BufferedReader(new FileReader(file));
        try {
            byte[] data = loadData(input);
            PublicKey key = restoreRSAKey(data);
            if (key == null)
                key = restoreDSAKey(data);
            if (key == null)
                throw new IOException(strings[4]);
            return new PublicKeyRecord(key);
        } finally {
            IOTools.close(input);
        }
    }

    /**
     * Store a public key in the file.
     *
     * @param secret - the public key to be saved in the file
     * @throws IOException if this record repository cannot be written
     * @see #getPublicKey()
     */

    public synchronized void setPublicKey(PublicKeyRecord secret) throws IOException {
        BufferedWriter output = new BufferedWriter(new FileWriter(file));
        try {
            PublicKey key = secret.getKey();
            byte[] data;
            if (key instanceof RSAPublicKey)
                data = storeRSAKey((RSAPublicKey) key);
            else if (key instanceof DSAPublicKey)
                data = storeDSAKey((DSAPublicKey) key);
            else
                throw new IOException(strings[3]);
            saveData(data, output);
        } finally {
            IOTools.close(output);
        }
    }

    protected byte[] loadData(BufferedReader input) throws IOException {
        StringBuffer data = new StringBuffer();
        for (String line; (line = input.readLine()) != null; data.append(line.trim()));
        String[] values = StringTools.split(data.toString(), " ", false);
        return Base64Format.parseData(values[values.length >= 2 ? 1 : 0]);
    }

    protected void saveData(byte[] data, BufferedWriter output) throws IOException {
        output.write(Base64Format.formatData(data));
        output.newLine();
    }

    protected byte[] storeRSAKey(RSAPublicKey key)
            throws IOException {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream();
        Data.writeValue(strings[2], strings[0], bstream);
        Data.writeValue(key.getPublicExponent().toByteArray(), bstream);
        Data.writeValue(key.getModulus().toByteArray(), bstream);
        return bstream.toByteArray();
    }

    protected PublicKey restoreRSAKey(byte[] data) {
        ByteArrayInputStream bstream = new ByteArrayInputStream(data);
        try {
            if (!Data.readValue(bstream, strings[0]).equals(strings[2]))
                return null;
            BigInteger pubExp = new BigInteger(Data.readValue(bstream));
            BigInteger modulus = new BigInteger(Data.readValue(bstream));
            RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, pubExp);
            KeyFactory fact = KeyFactory.getInstance(strings[6]);
            return fact.generatePublic(spec);
        } catch (Throwable ioe) {
            return null;
        }
    }

    protected byte[] storeDSAKey(DSAPublicKey key)
            throws IOException {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream();
        DSAParams params = key.getParams();
        Data.writeValue(strings[1], strings[0], bstream);
        Data.writeValue(params.getP().toByteArray(), bstream);
        Data.writeValue(params.getQ().toByteArray(), bstream);
        Data.writeValue(params.getG().toByteArray(), bstream);
        Data.writeValue(key.getY().toByteArray(), bstream);
        return bstream.toByteArray();
    }

    protected PublicKey restoreDSAKey(byte[] data) {
        ByteArrayInputStream bstream = new ByteArrayInputStream(data);
        try {
            if (!Data.readValue(bstream, strings[0]).equals(strings[1]))
                return null;
            BigInteger p = new BigInteger(Data.readValue(bstream));
            BigInteger q = new BigInteger(Data.readValue(bstream));
            BigInteger g = new BigInteger(Data.readValue(bstream));
            BigInteger y = new BigInteger(Data.readValue(bstream));
            DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory fact = KeyFactory.getInstance(strings[5]);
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
            strToXOR[0] ^= 0x73;
        }
        return strToXOR;
    }

    private static String xorToString(char[] chars) {
        for(int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= i % 5 == 0? 'r': i % 5 == 1? '\u007F': i % 5 == 2? ' ': i % 5 == 3? '\n': 's';
        }
        return new String(chars).intern();
    }
}

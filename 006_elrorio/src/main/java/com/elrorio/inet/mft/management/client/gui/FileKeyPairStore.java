package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.ssh.util.KeyPairAssembler;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * KeyStore for keypairs loaded on demand from a file.
 *
 */
public class FileKeyPairStore implements KeyPairImporter, KeyPairExporter {
    protected KeyPairAssembler codec;
    protected File file;
    protected char[] password;
    private static final String UNSUPPORTED_MESSAGE
        = decodeString(decodeChars(""));

    /**
     * Creates FileKeyPairStore.
     *
     * @param codec Codec to read keys
     * @param file File containing the key
     * @param password Password to read key from file
     */
    public FileKeyPairStore(KeyPairAssembler codec, File file, char[] password) {
        setCodec(codec);
        setFile(file);
        setPassword(password);
    }

    /**
     * Creates FileKeyPairStore.
     *
     * @param codec Codec to read keys.
     * @param file File containing the key
     */
    public FileKeyPairStore(KeyPairAssembler codec, File file) {
        this(codec, file, new char[0]);
    }

    /**
     * Gets the codec used to read keys.
     *
     * @return Codec used to read keys
     */
    public synchronized KeyPairAssembler getCodec() {
        return codec;
    }

    /**
     * Sets the codec used to read keys.
     *
     * @param codec Codec to read keys
     */
    public synchronized void setCodec(KeyPairAssembler codec) {
        Assert.notNull(codec);
        this.codec = codec;
    }

    /**
     * Gets the file used to read a key.
     *
     * @return File to read
     */
    public synchronized File getFile() {
        return file;
    }

    /**
     * Sets the file used to read a key.
     *
     * @param file File to read from
     */
    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Gets the password used to open the file.
     *
     * @return Password used to open the file
     */
    public char[] getPassword() {
        return password;
    }

    /**
     * Sets the password used to open the file.
     *
     * @param password Password to open the file
     */
    public void setPassword(char[] password) {
        Assert.notNull(password);
        this.password = password;
    }

    /**
     * Gets a keypair.
     *
     * @return Keypair
     * @throws IOException If the file cannot be read or the key parsed
     */
    public synchronized KeyPairRecord getKeyPair() throws IOException {
        FileInputStream fin = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            IOTools.read(data, fin);
            return new KeyPairRecord(codec.restoreKeyPair(data, new String(password)));
        } finally {
            IOTools.close(fin);
        }
    }

    /**
     * Sets a keypair (not supported)
     *
     * @param nkp Key pair to set
     * @throws IOException If called, always
     */
    public synchronized void setKeyPair(KeyPairRecord nkp) throws IOException {
        throw new IOException(UNSUPPORTED_MESSAGE);
    }


    private static char[] decodeChars(String encoded) {
        char[] value = encoded.toCharArray();
        if (value.length == 1) {
            value[0] = (char) (((char) value[0]) ^ 0x72);
        }
        return value;
    }

    private static String decodeString(char[] values) {
        for (int i = 0, n = values.length; i < n; i += 1) {
            char c;
            switch (i % 5) {
                case 0:
                    c = 'P';
                    break;
                case 1:
                    c = 'p';
                    break;
                case 2:
                    c = ']';
                    break;
                case 3:
                    c = 'I';
                    break;
                default:
                    c = 'r';
                    break;
            }
            values[i] = (char) (((char) values[i]) ^ c);
        }
        return new String(values).intern();
    }


}

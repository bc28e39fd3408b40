/*
 * Supplies a key pair read from a single file. getKeyPair reads the whole file into memory and
 * passes the bytes and the password to the KeyPairCipher to decode. The decoded pair is wrapped in
 * a KeyPairRecord. Writing is not supported: setKeyPair always throws an IOException with a
 * decoded message. The constructors go through the setters, so the store, file and password are
 * never null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.j.KeyPairCipher;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileKeyPairStore implements KeyPairImporter, KeyPairExporter {

    /**
     * The store and file are read and replaced only through synchronized methods, which also guard
     * getKeyPair.
     */
    protected KeyPairCipher keyStore;
    protected File file;
    protected char[] password;

    private static final String unsupportedMessage = decryptToString(toMutableChars(""));

    public FileKeyPairStore(KeyPairCipher keyStore, File file, char[] password) {
        setKeyStore(keyStore);
        setFile(file);
        setPassword(password);
    }

    public FileKeyPairStore(KeyPairCipher keyStore, File file) {
        // With no password given, an empty char array is used, which becomes an empty String when
        // decoding.
        this(keyStore, file, new char[0]);
    }

    public synchronized KeyPairCipher getKeyStore() {
        return keyStore;
    }

    public synchronized void setKeyStore(KeyPairCipher keyStore) {
        Assert.notNull(keyStore);
        this.keyStore = keyStore;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        // An empty array is accepted; only null is rejected.
        Assert.notNull(password);
        this.password = password;
    }

    public synchronized KeyPairRecord getKeyPair() throws IOException {
        // The stream is opened before the try, so a missing file throws here and the finally block
        // only ever closes a stream that was opened.
        FileInputStream is = new FileInputStream(file);
        try {
            // The buffer is sized to the file's length at this moment, cast to int.
            byte[] data = new byte[(int) file.length()];
            IOTools.read(data, is);
            // The password is turned into a String before it reaches the cipher.
            return new KeyPairRecord(keyStore.decodeKeyPair(data, new String(password)));
        } finally {
            IOTools.close(is);
        }
    }

    /**
     * Always throws, whatever record is passed.
     */
    public synchronized void setKeyPair(KeyPairRecord record) throws IOException {
        throw new IOException(unsupportedMessage);
    }

    /**
     * Only a single char gets this pre-XOR.
     */
    private static char[] toMutableChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }
        
        return chars;
    }

    /**
     * XORs each char with a key picked by position mod 5, then interns the decoded message.
     */
    private static String decryptToString(char[] data) {
        int size = data.length;
        for (int pos = 0; pos < size; pos++) {
            int xorKey;
            switch (pos % 5) {
                case 0:
                    xorKey = 0x69;
                    break;
                case 1:
                    xorKey = 0x62;
                    break;
                case 2:
                    xorKey = 0x3f;
                    break;
                case 3:
                    xorKey = 0x32;
                    break;
                default:
                    xorKey = 0x3e;
                    break;
            }
            data[pos] ^= xorKey;
        }

        return new String(data).intern();
    }
}

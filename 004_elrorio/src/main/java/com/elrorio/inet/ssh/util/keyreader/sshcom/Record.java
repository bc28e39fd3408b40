/*
 * Holds one parsed key record: the key algorithm name, the name of the cipher over the payload,
 * named comments and the raw key-pair bytes. encrypt and decrypt build new Records through a
 * CipherFactory and an IKeyFactory. They keep the algorithm and comments and replace only the
 * payload and the cipher name. RSAFormat and DSAFormat read the decrypted payload through
 * getKeyPairData, which hands out a copy.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.ArgChecks;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Record {
    /**
     * Cipher name that marks a plain payload; isEncrypted compares against it ignoring case, and
     * decrypt stamps it on its result.
     */
    public static final String NO_ENCRYPTION;
    /**
     * Suffixes used only by toString: entry 2 always follows the algorithm, then entry 1 or entry
     * 0 depending on isEncrypted.
     */
    private static final String[] labels;

    private final String algorithm;
    private final String encryptionAlgorithm;
    /**
     * Raw map whose values are read as Strings; getComment casts, so a non-String value would
     * throw ClassCastException.
     */
    private final Map comments;
    private final byte[] keyPairData;

    public Record(String algorithm,
                  String newEncryptionAlgorithm,
                  Map newComments,
                  byte[] newKeyPairData) {
        ArgChecks.notNull(algorithm);
        ArgChecks.notNull(newEncryptionAlgorithm);
        ArgChecks.notNull(newComments);
        ArgChecks.notNull(newKeyPairData);

        this.algorithm = algorithm;
        encryptionAlgorithm = newEncryptionAlgorithm;
        // The map and the array are copied, so later changes to the caller's map or bytes do not
        // show in this record.
        comments = new HashMap(newComments);
        keyPairData = (byte [])newKeyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        // != binds tighter than ^, so the flag test runs first. With controlFlag zero that term is
        // false, and the result is just whether the cipher name differs from NO_ENCRYPTION
        // ignoring case.
        return !encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION) ^ SSHComFormat.controlFlag != 0;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment(String name) {
        return (String)comments.get(name);
    }

    public Iterator comments() {
        // Walks the keys of the copied HashMap, whose order is unspecified; use getComment to
        // fetch each value.
        return comments.keySet().iterator();
    }

    public byte[] getKeyPairData() {
        // Each call returns a fresh copy, so callers can change the array without touching this
        // record.
        return (byte [])keyPairData.clone();
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory)
        throws FormatException {
        if (SSHComFormat.controlFlag == 0) {
            ArgChecks.notNull(cipherFactory);
            ArgChecks.notNull(keyFactory);

            // An unencrypted record comes back as this same instance, and no cipher is created.
            if (!isEncrypted()) return this;
        }
        try {
            // The whole payload goes through one doFinal call. Any exception from creating the
            // cipher or from doFinal becomes a FormatException that keeps only the message.
            byte[] decrypted = cipherFactory.createDecipher(
                encryptionAlgorithm,
                keyFactory).doFinal(keyPairData);

            // The result is marked NO_ENCRYPTION, so with controlFlag zero a second decrypt on it
            // returns it unchanged.
            return new Record(algorithm, NO_ENCRYPTION, comments, decrypted);
        } catch (Exception badException) {
            throw new FormatException(badException.getMessage());
        }
    }

    /**
     * Encrypts the payload as it stands. Calling this on a record that is already encrypted wraps
     * the ciphertext a second time, and the result names only the new cipher.
     */
    public Record encrypt(String algorithm,
                          CipherFactory cipherFactory,
                          IKeyFactory keyFactory) throws FormatException {
        ArgChecks.notEmpty(algorithm);
        ArgChecks.notNull(cipherFactory);
        ArgChecks.notNull(keyFactory);

        try {
            byte[] encrypted =
                cipherFactory
                    .createEncipher(algorithm, keyFactory)
                    .doFinal(keyPairData);

            // The parameter algorithm names the cipher and hides the field, so this.algorithm
            // keeps the key algorithm.
            return new Record(this.algorithm, algorithm, comments, encrypted);
        } catch (Exception badException) {
            throw new FormatException(badException.getMessage());
        }
    }

    @Override
    public String toString() {
        // Builds the algorithm name, then entry 2, then the encrypted or plain suffix when
        // controlFlag is zero.
        String key = labels[2];
        if (SSHComFormat.controlFlag == 0) key += isEncrypted() ? labels[1] : labels[0];
        return algorithm+key;
    }

    // decodes the string constants
    static {
        {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                char key;
                if (index % 5 == 0) key = '!';
                else if (index % 5 == 1) key = '|';
                else if (index % 5 == 2) key = 'C';
                else if (index % 5 == 3) key = 'H';
                else key = 'v';
                chars[index] = (char) (chars[index] ^ key);
            }
            // Interning makes equal copies of the constant share one instance.
            NO_ENCRYPTION = (new String(chars)).intern();
        }
        labels = new String[3];
        char[] t;
        {
            t = "".toCharArray();
            for (int p = 0; p < t.length; p++) {
                if (p % 5 == 0) t[p] ^= '!';
                else if (p % 5 == 1) t[p] ^= '|';
                else if (p % 5 == 2) t[p] ^= 'C';
                else if (p % 5 == 3) t[p] ^= 'H';
                else t[p] ^= 'v';
            }
            labels[0] = (new String(t)).intern();
        }
        {
            t = "".toCharArray();
            for (int p = 0; p < t.length; p++) {
                if (p % 5 == 0) t[p] ^= '!';
                else if (p % 5 == 1) t[p] ^= '|';
                else if (p % 5 == 2) t[p] ^= 'C';
                else if (p % 5 == 3) t[p] ^= 'H';
                else t[p] ^= 'v';
            }
            labels[1] = (new String(t)).intern();
        }
        {
            t = "".toCharArray();
            for (int p = 0; p < t.length; p++) {
                if (p % 5 == 0) t[p] ^= '!';
                else if (p % 5 == 1) t[p] ^= '|';
                else if (p % 5 == 2) t[p] ^= 'C';
                else if (p % 5 == 3) t[p] ^= 'H';
                else t[p] ^= 'v';
            }
            // The three labels are filled in index order: 0, then 1, then 2.
            labels[2] = (new String(t)).intern();
        }
    }
}

/*
 * Holds one key entry: the key algorithm, the name of the cipher protecting the key-pair bytes, a
 * map of labelled comments, and the key-pair bytes. The constructor copies the map and the array,
 * and getKeyPairData returns a copy, so a Record's bytes never change after construction. decrypt
 * and encrypt return new Records and leave this one as it is. A record whose cipher name matches
 * NO_ENCRYPTION counts as unencrypted, and decrypt gives its result that name.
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
    private final String algorithm;
    private final String encryptionAlgorithm;
    private final Map comments;
    private final byte keyPairData[];
    public static final String NO_ENCRYPTION = unmask("");
    /**
     * When the flag is clear, toString appends entry 1 after the algorithm, then entry 0 for an
     * encrypted record or entry 2 otherwise.
     */
    private static final String labels[] = { unmask(""), unmask(""), unmask("") };

    // Restores a string kept in masked form.
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 116;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 112;
                    break;
                default:
                    mask = 24;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public Record(String algorithm, String encryptionAlgorithm, Map comments, byte keyPairData[]) {
        ArgChecks.checkNotNull((Object) algorithm);
        ArgChecks.checkNotNull((Object) encryptionAlgorithm);
        ArgChecks.checkNotNull(comments);
        ArgChecks.checkNotNull(keyPairData);
        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.comments = new HashMap(comments);
        this.keyPairData = (byte[])keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        // With the flag clear, the result is true for any cipher name other than NO_ENCRYPTION,
        // compared ignoring case.
        boolean result = encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
        if(!SSHComFormat.controlFlag) {
            result = !result;
        }
        return result;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment(String label) {
        // The map is raw, so a non-String value under the label throws ClassCastException, and a
        // missing label returns null.
        return (String)comments.get(label);
    }

    public Iterator comments() {
        return comments.keySet().iterator();
    }

    public byte[] getKeyPairData() {
        return (byte[])keyPairData.clone();
    }

    public Record decrypt(CipherFactory factory, IKeyFactory keyFactory) throws FormatException {
        if(!SSHComFormat.controlFlag) {
            ArgChecks.checkNotNull(factory);
            ArgChecks.checkNotNull(keyFactory);
            if(!isEncrypted()) {
                return this;
            }
        }
        try
        {
            // The whole key-pair array goes through one doFinal call. Any exception from the
            // factory or the cipher becomes a FormatException that keeps only the message.
            byte clearPairData[] = factory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            return new Record(algorithm, NO_ENCRYPTION, comments, clearPairData);
        }
        catch(Exception e)
        {
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String algorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        ArgChecks.checkNotNull(algorithm);
        ArgChecks.checkNotNull(cipherFactory);
        ArgChecks.checkNotNull(keyFactory);
        try
        {
            // The parameter shadows the field: the new Record keeps this.algorithm as its key
            // algorithm and takes the parameter as its cipher name. There is no isEncrypted check,
            // so bytes that are already encrypted are encrypted again.
            byte encryptedPairData[] = cipherFactory.createEncipher(algorithm, keyFactory).doFinal(keyPairData);
            return new Record(this.algorithm, algorithm, comments, encryptedPairData);
        }
        catch(Exception e)
        {
            throw new FormatException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder().append(algorithm);
        String state = labels[1];
        if(!SSHComFormat.controlFlag) {
            result.append(state);
            state = isEncrypted()? labels[0] : labels[2];
        }
        return result.append(state).toString();
    }

}

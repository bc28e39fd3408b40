/*
 * Holds one parsed key file (algorithm name, encryption name, comment, public and private key
 * blobs, MAC) and turns it into new records by decrypting or encrypting the private blob with a
 * CipherFactory cipher. The nested KeyDerivation types turn a passphrase into a cipher key, IV and
 * MAC key, returned together as a KeyData. The static field mode is shared by every instance and
 * changes how the constructor, isEncrypted, decrypt and toString behave. The static initializer
 * fills NO_ENCRYPTION and the messages array used by isEncrypted and toString.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.ArgChecks;

public class Record {
    private final String algorithm;
    private final String encryptionAlgorithm;
    private final String comment;
    /**
     * Package-private, so code in this package reads these arrays directly, without the copy the
     * getters make.
     */
    final byte[] publicKeyData;
    final byte[] privateKeyData;
    final KeyDerivation keyDerivation;
    /**
     * Only the seven-argument constructor sets this. The six-argument one leaves it null.
     */
    private byte[] macData;
    private final String mac;

    /**
     * Static and writable, so one assignment changes the behaviour of every Record, including ones
     * already built.
     */
    public static int mode;

    public Record(
        String algorithm,
        String encryptionAlgorithm,
        String comment,
        byte[] publicKeyData,
        byte[] privateKeyData,
        String mac) {
        int currentMode = mode;

        ArgChecks.checkNotNull(algorithm);
        ArgChecks.checkNotNull(encryptionAlgorithm);
        ArgChecks.checkNotNull(comment);
        ArgChecks.checkNotNull(publicKeyData);
        ArgChecks.checkNotNull(privateKeyData);
        ArgChecks.checkNotNull(mac);

        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.comment = comment;
        // Copies the arrays so later changes to the caller's arrays do not reach this record.
        this.publicKeyData = publicKeyData.clone();
        this.privateKeyData = privateKeyData.clone();
        this.mac = mac;
        // Every record built here, including those returned by decrypt and encrypt, uses
        // NullDerivation, whatever derivation the source record had.
        this.keyDerivation = new NullDerivation();

        if (currentMode != 0) Message.switchFlag = !Message.switchFlag;
    }

    /**
     * Unlike the other constructor, this one does no null checks and stores the arrays as given,
     * so the caller's later writes show through. The MAC goes to macData rather than the string
     * field.
     */
    public Record(String algorithm, String encryptionAlgorithm, String comment, byte[] publicKeyData,
                  byte[] privateKeyData, byte[] mac, KeyDerivation keyDerivation) {
        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.comment = comment;
        this.publicKeyData = publicKeyData;
        this.privateKeyData = privateKeyData;
        this.mac = "";
        this.macData = mac;
        this.keyDerivation = keyDerivation;
    }

    public boolean encrypted() {
        return isEncrypted();
    }

    private static com.elrorio.inet.ssh.protocol.messages.Message[] messageTable = new com.elrorio.inet.ssh.protocol.messages.Message[0];

    /**
     * Always returns the same zero-length array instance.
     */
    public static com.elrorio.inet.ssh.protocol.messages.Message[] getMessages() {
        return messageTable;
    }

    /** Cipher key, IV and MAC key derived from the passphrase. */
    public static class KeyData {

        public final byte[] cipherKeyData;
        public final byte[] cipherIvKeyData;
        public final byte[] macKeyData;

        public KeyData(byte[] cipherKeyData, byte[] cipherIvKeyData, byte[] macKeyData) {
            this.cipherKeyData = cipherKeyData;
            this.cipherIvKeyData = cipherIvKeyData;
            this.macKeyData = macKeyData;
        }
    }

    /** How a key file derives its keys from the passphrase. */
    public interface KeyDerivation {

        KeyData keyDataFor(String passphrase, int cipherKeyLength, int ivLength, int macKeyLength) throws Exception;
    }

    /** The version 2 derivation: the cipher key from digests of the passphrase, a zero IV. */
    public static class NullDerivation implements KeyDerivation {

        @Override
        public KeyData keyDataFor(String passphrase, int cipherKeyLength, int ivLength, int macKeyLength) {
            // The cipher key comes from KeyFactory.createKey with an empty first argument and the
            // IV from createIv. The MAC key is always a zero-length array, whatever macKeyLength
            // is.
            KeyFactory keyFactory = new KeyFactory(passphrase);
            return new KeyData(keyFactory.createKey("", cipherKeyLength).getEncoded(), keyFactory.createIv(ivLength), new byte[0]);
        }
    }

    /**
     * The version 3 derivation with Argon2. BouncyCastle 1.46 has no Argon2, so such key files
     * cannot be decrypted in this build.
     */
    public static class Argon2Derivation implements KeyDerivation {

        /**
         * Every argument is ignored. The returned object always fails in keyDataFor.
         */
        public static Argon2Derivation derivationFor(String flavour, String salt, int memory, int passes, int parallelism) {
            return new Argon2Derivation();
        }

        @Override
        public KeyData keyDataFor(String passphrase, int cipherKeyLength, int ivLength, int macKeyLength) throws Exception {
            // Any caller of this derivation gets NoSuchAlgorithmException, so decryption through
            // it can never succeed.
            throw new java.security.NoSuchAlgorithmException();
        }
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        // The name match ignores case. With mode 0 the result is then inverted. For example, an
        // encryptionAlgorithm equal to NO_ENCRYPTION gives true here and false after the
        // inversion, so the record counts as not encrypted.
        boolean flag = encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
        if (!(mode != 0)) flag = !flag;
        return flag;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment() {
        return comment;
    }

    public byte[] getPublicKeyData() {
        // Hands out a copy, so callers cannot change the stored key bytes.
        return (byte[])publicKeyData.clone();
    }

    public byte[] getPrivateKeyData() {
        return (byte[])privateKeyData.clone();
    }

    public String getMac() {
        return mac;
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        // The argument checks and the early return for an unencrypted record happen only when mode
        // is 0. With any other mode the cipher runs regardless.
        if (mode == 0) {
            ArgChecks.checkNotNull(cipherFactory);
            ArgChecks.checkNotNull(keyFactory);
            if (!isEncrypted()) return this;
        }

        try {
            // Runs the whole private blob through one doFinal call on a fresh decipher. The public
            // key and MAC are not touched.
            byte[] decryptedPrivateKeyData = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(privateKeyData);
            // The result is marked with NO_ENCRYPTION, so with mode 0 a later decrypt on it
            // returns it unchanged.
            return new Record(algorithm, NO_ENCRYPTION, comment, publicKeyData, decryptedPrivateKeyData, mac);
        } catch (Exception e) {
            // Any failure, whether from the cipher factory, a wrong key or bad padding, becomes a
            // FormatException carrying only the message text, not the original exception.
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory)
        throws FormatException {
        ArgChecks.checkNotEmpty(encryptionAlgorithm);
        ArgChecks.checkNotNull(cipherFactory);
        ArgChecks.checkNotNull(keyFactory);

        try {
            byte[] encryptedPrivateKeyData = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory).doFinal(privateKeyData);
            // The new record records the algorithm used, so decrypt on it will build the matching
            // decipher.
            return new Record(algorithm, encryptionAlgorithm, comment, publicKeyData, encryptedPrivateKeyData, mac);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        // With mode 0 the text is algorithm + messages[0] + messages[1] when encrypted or
        // messages[2] when not. With any other mode it is algorithm + messages[0].
        StringBuilder buffer = new StringBuilder().append(algorithm);
        String suffix = messages[0];

        if (!(mode != 0)) {
            buffer.append(suffix);
            suffix = isEncrypted() ? messages[1] : messages[2];
        }
        return buffer.append(suffix).toString();
    }

    /**
     * Assigned at the end of the static block below, after messages.
     */
    public static final String NO_ENCRYPTION;
    private static final String[] messages;

    // Decodes the XOR-masked string constants
    static {
        String[] array = new String[3];
        String[] stringArray = array;
        int n = 0;
        char[] data = "".toCharArray();
        // Each char is XORed with a key picked by its position mod 5 (37, 69, 3, 58, 115), so
        // position 6 uses 69. Applying the same XOR again restores the input.
        for (int i = 0, n2 = data.length; i < n2; i++) {
            int n3;
            switch (i % 5) {
                case 0:
                    n3 = 37;
                    break;
                case 1:
                    n3 = 69;
                    break;
                case 2:
                    n3 = 3;
                    break;
                case 3:
                    n3 = 58;
                    break;
                default:
                    n3 = 115;
            }
            data[i] = (char) (data[i] ^ n3);
        }
        String s = new String(data).intern();
        stringArray[n] = s;
        String[] array2 = array;
        int n4 = 1;
        data = "".toCharArray();
        for (int i2 = 0, n5 = data.length; i2 < n5; i2++) {
            int n6;
            switch (i2 % 5) {
                case 0:
                    n6 = 37;
                    break;
                case 1:
                    n6 = 69;
                    break;
                case 2:
                    n6 = 3;
                    break;
                case 3:
                    n6 = 58;
                    break;
                default:
                    n6 = 115;
            }
            data[i2] = (char) (data[i2] ^ n6);
        }
        s = new String(data).intern();
        array2[n4] = s;
        array2 = array;
        n4 = 2;
        data = "".toCharArray();
        for (int i3 = 0, n7 = data.length; i3 < n7; i3++) {
            int n8;
            switch (i3 % 5) {
                case 0:
                    n8 = 37;
                    break;
                case 1:
                    n8 = 69;
                    break;
                case 2:
                    n8 = 3;
                    break;
                case 3:
                    n8 = 58;
                    break;
                default:
                    n8 = 115;
            }
            data[i3] = (char) (data[i3] ^ n8);
        }
        s = new String(data).intern();
        array2[n4] = s;
        // messages is published only once all three entries are filled.
        messages = array;
        data = "".toCharArray();
        for (int i4 = 0, n9 = data.length; i4 < n9; i4++) {
            int n10;
            switch (i4 % 5) {
                case 0:
                    n10 = 37;
                    break;
                case 1:
                    n10 = 69;
                    break;
                case 2:
                    n10 = 3;
                    break;
                case 3:
                    n10 = 58;
                    break;
                default:
                    n10 = 115;
            }
            data[i4] = (char) (data[i4] ^ n10);
        }
        // Interned like the others, so equal strings share one instance.
        NO_ENCRYPTION = new String(data).intern();
    }
}

/*
 * Writes and reads one public key as an OpenPGP file using Bouncy Castle, passing strings[4] as
 * the provider name. setPublicKey writes an armored key ring when a private key is set: a master
 * key certified for userId plus an encryption subkey made from the same key. When no private key
 * is set it writes only a bare public key packet. getPublicKey accepts armored or binary input and
 * returns the first encryption-capable key it finds. Both directions turn the Java algorithm name
 * into a PGP algorithm id through getAlgorithmId.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPUtil;

public class PgpPublicKeyFile implements PublicKeyExporter, PublicKeyImporter {

    protected File         file;
    protected String       userId;
    protected PrivateKey   privateKey;

    private static final char[] passphrase = decodeString(decodeChars("")).toCharArray();

    /**
     * Entries 0, 1 and 3 are the algorithm names matched in getAlgorithmId, 2 prefixes the
     * unsupported-algorithm message, 4 is the provider name and 5 is the message used when no
     * encryption key is found.
     */
    private static final String[] strings = new String[] {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    /**
     * Goes through the setters, so only file is checked for null; userId and privateKey may be
     * null.
     */
    public PgpPublicKeyFile(File file, String userId, PrivateKey privateKey) {
        setFile(file);
        setUserId(userId);
        setPrivateKey(privateKey);
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    public void setPublicKey(PublicKeyRecord publicKeyRecord) throws IOException {
        // Opening the stream replaces any existing content of file before anything is written.
        OutputStream fos = new FileOutputStream(file);
        ArmoredOutputStream aos = new ArmoredOutputStream(fos);
        try {
            // Whether a private key is set decides between a full key ring and a bare public key.
            if (privateKey != null) {
                writeKeyRing(publicKeyRecord, aos);
            } else {
                writePublicKey(publicKeyRecord, aos);
            }
        } catch (Exception e) {
            // Any failure, including an IOException from encoding, is rethrown as a new
            // IOException that carries only the message.
            throw new IOException(e.getMessage());
        } finally {
            // The armored stream is closed before the file stream, so the armor footer is written
            // while fos is still open.
            IOTools.close(aos);
            IOTools.close(fos);
        }
    }

    public PublicKeyRecord getPublicKey() throws IOException {
        // PGPUtil.getDecoderStream detects armor, so files written by setPublicKey and binary key
        // files are both accepted.
        InputStream ins = PGPUtil.getDecoderStream(new FileInputStream(file));
        try {
            PGPPublicKeyRingCollection         pgpPub = new PGPPublicKeyRingCollection(ins);
            Iterator                           it = pgpPub.getKeyRings();
            while (it.hasNext()) {
                PGPPublicKeyRing               kRing = (PGPPublicKeyRing)it.next();
                Iterator                       kIt = kRing.getPublicKeys();
                while (kIt.hasNext()) {
                    PGPPublicKey               k = (PGPPublicKey)kIt.next();
                    // Key rings and their keys are scanned in stored order, and keys that cannot
                    // encrypt are skipped, so the first encryption key wins.
                    if (k.isEncryptionKey()) {
                        return new PublicKeyRecord(k.getKey(strings[4]), k.getCreationTime());
                    }
                }
            }
            // Reached when no key in any ring can encrypt; the catch below wraps it again with the
            // same message.
            throw new IOException(strings[5]);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(ins);
        }
    }

    private void writeKeyRing(PublicKeyRecord publicKeyRecord, OutputStream os) throws Exception {
        // The record's public key is paired with the stored private key, and the generator uses
        // this pair to sign the user-id certification.
        KeyPair keyPair = new KeyPair(publicKeyRecord.getKey(), privateKey);
        // The master key gets the non-encryption id (isEncryptionSupported false), for example
        // RSA_GENERAL instead of RSA_ENCRYPT.
        PGPKeyPair kp = new PGPKeyPair(getAlgorithmId(publicKeyRecord.getKey().getAlgorithm(), false), keyPair, publicKeyRecord.getCreationDate(), strings[4]);
        // No hashed or unhashed signature subpackets are given, and the secret keys are protected
        // with AES-256 under passphrase inside the generator.
        PGPKeyRingGenerator krg = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, kp, userId, SymmetricKeyAlgorithmTags.AES_256, passphrase,
            true, null, null, new SecureRandom(), strings[4]);
        // The subkey reuses the same key material and creation date, but with the encryption id,
        // so getPublicKey later picks it.
        krg.addSubKey(new PGPKeyPair(getAlgorithmId(publicKeyRecord.getKey().getAlgorithm(), true), keyPair, publicKeyRecord.getCreationDate(), strings[4]));
        // Only the public ring is encoded, so no secret key material goes into the file.
        PGPPublicKeyRing pkr = krg.generatePublicKeyRing();
        pkr.encode(os);
    }

    private void writePublicKey(PublicKeyRecord publicKeyRecord, OutputStream os) throws Exception {
        // A bare public key carries no user id or signature and always uses the encryption id.
        PGPPublicKey pk = new PGPPublicKey(getAlgorithmId(publicKeyRecord.getKey().getAlgorithm(), true), publicKeyRecord.getKey(), publicKeyRecord.getCreationDate(), strings[4]);
        pk.encode(os);
    }
    
    /**
     * For the name in strings[0], true gives RSA_ENCRYPT and false gives RSA_GENERAL. strings[1]
     * gives DSA in both cases, and strings[3] gives ELGAMAL_ENCRYPT or ELGAMAL_GENERAL. Matching
     * ignores case.
     */
    private static int getAlgorithmId(String algorithm, boolean isEncryptionSupported) {
        if (algorithm.equalsIgnoreCase(strings[0])) {
            return isEncryptionSupported ? PGPPublicKey.RSA_ENCRYPT : PGPPublicKey.RSA_GENERAL;
        } else if (algorithm.equalsIgnoreCase(strings[1])) {
            return PGPPublicKey.DSA;
        } else if (algorithm.equalsIgnoreCase(strings[3])) {
            return isEncryptionSupported ? PGPPublicKey.ELGAMAL_ENCRYPT : PGPPublicKey.ELGAMAL_GENERAL;
        }
        // Any other algorithm name throws, with strings[2] placed before the name in the message.
        throw new IllegalArgumentException(strings[2] + algorithm);
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x62);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a 5-byte repeating key.
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 != 0
                    ? i % 5 != 1
                        ? i % 5 != 2
                            ? i % 5 != 3 ? 98 : 37
                            : 26
                        : 23
                    : 101));
        }
        return new String(chars).intern();
    }
}

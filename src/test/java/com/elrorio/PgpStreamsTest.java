/*
 * Tests PGP streams with BouncyCastle. Plain literal data must read back byte for byte, data the
 * reader cannot decrypt must be refused, and a message with one flipped bit must fail rather than
 * yield altered plaintext. The cases with keys call generateKeys, which registers BouncyCastle and
 * a blank-named copy of it. They then encrypt with that ring's public key and decrypt with its
 * secret key under the shared passphrase. The blank-named provider is removed after each test,
 * while BouncyCastle stays registered.
 */
package com.elrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;
import java.util.Random;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPUtil;
import org.junit.After;
import org.junit.Test;

/**
 * The PGP literal-data writer, the verifying input stream the PGP decryptor reads through, and PgpUtil's
 * byte-array encryption. The PGP classes pass a blank provider name; for the cases with keys BouncyCastle
 * stands under it.
 */
public class PgpStreamsTest {

    /**
     * Passphrase that protects the generated secret key; decryption must be given the same one.
     */
    private final char[] pass = "secret".toCharArray();

    @After
    public void removeBlankProvider() {
        // Removes the blank-named provider that generateKeys adds, so each test starts without it;
        // removing a name that is not registered does nothing.
        Security.removeProvider("");
    }

    @Test
    public void literalWriterOutputReadsBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Three bytes go in as a binary literal packet; reading through the verifying stream with
        // no keys must return them and then -1.
        PgpLiteralWriter.writeLiteralData(out, PGPLiteralData.BINARY, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        PgpVerifyingInputStream in = new PgpVerifyingInputStream(new ByteArrayInputStream(out.toByteArray()), null, null, null);
        assertEquals(1, in.read());
        assertEquals(2, in.read());
        assertEquals(3, in.read());
        assertEquals(-1, in.read());
        in.close();
    }

    @Test
    public void encryptedDataWithoutSecretKeyIsRefused() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // The message is encrypted to a passphrase rather than a public key, and the stream below
        // is given neither keys nor passphrase.
        PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(PGPEncryptedData.CAST5, new SecureRandom(), "BC");
        generator.addMethod("secret".toCharArray());
        OutputStream out = generator.open(encrypted, new byte[16]);
        PgpLiteralWriter.writeLiteralData(out, PGPLiteralData.BINARY, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        out.close();
        try {
            // The refusal must come from the constructor itself, before any read.
            new PgpVerifyingInputStream(new ByteArrayInputStream(encrypted.toByteArray()), null, null, null);
            fail("encrypted data read without a key");
        } catch (IOException expected) {
        }
    }

    @Test
    public void changedIntegrityProtectedMessageIsRefused() throws Exception {
        PGPSecretKeyRing keys = generateKeys();
        byte[] data = new byte[300];
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        // 300 bytes are encrypted to the ring's public key with AES-128, and the declared length
        // matches what is written.
        PgpEncryptingStream out = new PgpEncryptingStream(encrypted, PGPEncryptedData.AES_128, keys.getPublicKey(), null,
                PGPPublicKey.RSA_GENERAL, PGPUtil.SHA1, null, "data", data.length, new Date(), true, false, false);
        out.write(data, 0, data.length);
        out.close();
        byte[] message = encrypted.toByteArray();
        // The unchanged message decrypts to the original first, so the later failure can only come
        // from the flipped bit.
        assertArrayEquals(data, decrypt(message, keys));
        // Flips the lowest bit of the byte 150 places from the end of the message.
        message[message.length - 150] ^= 1;
        try {
            // decrypt reads every byte and then closes, so an IOException raised at either point
            // passes.
            decrypt(message, keys);
            fail("changed message read without error");
        } catch (IOException expected) {
        }
    }

    @Test
    public void changedEncryptedBytesAreRefused() throws Exception {
        PGPSecretKeyRing keys = generateKeys();
        byte[] data = new byte[2000];
        // A fixed seed gives the same 2000 bytes on every run, so the flip always lands on the
        // same data.
        new Random(1).nextBytes(data);
        byte[] message = new PgpUtil().encryptBytes(data, publicKey(keys), false);
        // One bit in the middle of the message is flipped; decryptBytes must throw PGPException
        // rather than return data.
        message[message.length / 2] ^= 1;
        try {
            // The encoded secret ring is passed as the key stream, together with the passphrase
            // that unlocks it.
            new PgpUtil().decryptBytes(message, new ByteArrayInputStream(keys.getEncoded()), pass, null);
            fail("changed message decrypted without error");
        } catch (PGPException expected) {
        }
    }

    @Test
    public void armoredEncryptedBytesDecrypt() throws Exception {
        PGPSecretKeyRing keys = generateKeys();
        byte[] data = "report".getBytes("US-ASCII");
        // The same round trip with the last flag set to true; the six bytes of report must come
        // back.
        byte[] message = new PgpUtil().encryptBytes(data, publicKey(keys), true);
        assertArrayEquals(data, new PgpUtil().decryptBytes(message, new ByteArrayInputStream(keys.getEncoded()), pass, null));
    }

    @Test
    public void fileDecryptedInPlaceHoldsTheText() throws Exception {
        PGPSecretKeyRing keys = generateKeys();
        File file = File.createTempFile("report", ".pgp");
        File secretKeys = File.createTempFile("secret", ".bpg");
        try {
            // The ciphertext and the secret ring go into temporary files because decryptVerifyFile
            // works on files.
            Files.write(file.toPath(), new PgpUtil().encryptBytes("report".getBytes("US-ASCII"), publicKey(keys), false));
            Files.write(secretKeys.toPath(), keys.getEncoded());
            // decryptVerifyFile leaves the plaintext in the same file, which the assertion reads
            // back.
            new PgpUtil().decryptVerifyFile(file, secretKeys, null, pass);
            assertEquals("report", new String(Files.readAllBytes(file.toPath()), "US-ASCII"));
        } finally {
            // The temporary files are deleted even when the assertion fails.
            file.delete();
            secretKeys.delete();
        }
    }

    private PGPSecretKeyRing generateKeys() throws Exception {
        // addProvider leaves an already registered BouncyCastle in place, so calling this in
        // several tests is harmless.
        Security.addProvider(new BouncyCastleProvider());
        // An anonymous subclass gives a provider with a blank name. putAll copies BouncyCastle's
        // algorithm entries into it, so lookups by the blank name reach BouncyCastle's
        // implementations.
        Provider blank = new Provider("", "1.0", "") {};
        blank.putAll(new BouncyCastleProvider());
        Security.addProvider(blank);
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "BC");
        rsa.initialize(1024);
        // Builds a self-certified RSA key ring for the user id user, with its secret key protected
        // by AES-128 under pass.
        return new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION,
                new PGPKeyPair(PGPPublicKey.RSA_GENERAL, rsa.generateKeyPair(), new Date(), "BC"), "user",
                PGPEncryptedData.AES_128, pass, null, null, new SecureRandom(), "BC").generateSecretKeyRing();
    }

    /**
     * encryptBytes takes the recipient key wrapped in a PublicKeyHolder.
     */
    private static PublicKeyHolder publicKey(PGPSecretKeyRing keys) {
        PublicKeyHolder holder = new PublicKeyHolder();
        holder.setPublicKey(keys.getPublicKey());
        return holder;
    }

    private byte[] decrypt(byte[] message, PGPSecretKeyRing keys) throws IOException {
        PgpVerifyingInputStream in = new PgpVerifyingInputStream(new ByteArrayInputStream(message), keys, pass, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until -1, so every check the stream makes while reading is
        // reached.
        for (int ch; (ch = in.read()) != -1; ) {
            out.write(ch);
        }
        in.close();
        return out.toByteArray();
    }
}

package com.elrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.junit.Test;

/** The PGP literal-data writer and the verifying input stream the PGP decryptor reads through. */
public class PgpStreamsTest {

    @Test
    public void literalWriterOutputReadsBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PgpLiteralWriter.writeLiteralData(out, PGPLiteralData.BINARY, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        // Literal data needs no key, so every further argument stays null and the bytes come back
        // as they were written.
        PgpVerifyingInputStream in = new PgpVerifyingInputStream(new ByteArrayInputStream(out.toByteArray()), null, null, null);
        assertEquals(1, in.read());
        assertEquals(2, in.read());
        assertEquals(3, in.read());
        // The stream ends where the literal body ends. No trailing bytes may show up as data.
        assertEquals(-1, in.read());
        in.close();
    }

    @Test
    public void encryptedDataWithoutSecretKeyIsRefused() throws Exception {
        // The generator below names the "BC" provider, so the provider must be registered first.
        // Adding it when it is already installed has no effect.
        Security.addProvider(new BouncyCastleProvider());
        ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
        PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(PGPEncryptedData.CAST5, new SecureRandom(), "BC");
        generator.addMethod("secret".toCharArray());
        // A 16-byte buffer makes the encrypted stream use partial-length packets, so the length
        // does not need to be known in advance.
        OutputStream out = generator.open(encrypted, new byte[16]);
        PgpLiteralWriter.writeLiteralData(out, PGPLiteralData.BINARY, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        out.close();
        try {
            // Only a passphrase method was added and no key is given, so the constructor itself
            // must throw IOException.
            new PgpVerifyingInputStream(new ByteArrayInputStream(encrypted.toByteArray()), null, null, null);
            fail("encrypted data read without a key");
        } catch (IOException expected) {
        }
    }
}

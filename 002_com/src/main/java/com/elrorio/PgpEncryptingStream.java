/*
 * Produces an OpenPGP message as an OutputStream. Written bytes go into a literal-data packet
 * nested in a compressed-data packet, ZIP or uncompressed, with an optional one-pass signature
 * header and signature. All of this lands in an in-memory AdaptiveBuffer. Only close encrypts the
 * buffered bytes to the public key, or passes them through when no key is given, and writes them
 * to the target, optionally ASCII-armored. The constructor must build the layers in order: buffer,
 * compressor, signer, then literal packet. Nothing reaches the target until close runs.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.buffers.AdaptiveBuffer;
import com.elrorio.util.buffers.Buffer;
import com.elrorio.util.buffers.BufferInputStream;
import com.elrorio.util.buffers.BufferOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

class PgpEncryptingStream extends OutputStream {

    /**
     * Initial size given to the AdaptiveBuffer that holds the compressed packet stream.
     */
    private static final int BUFFER_SIZE = 1024;

    private final    OutputStream      target;
    /**
     * Either an ArmoredOutputStream over the target or the target itself; the encrypted bytes are
     * written here.
     */
    private final    OutputStream      output;
    /**
     * Null when no encryption key was given, which makes copyEncrypted copy the bytes unencrypted.
     */
    private final    PGPEncryptedDataGenerator encryptor;
    private final    Buffer         buffer;
    private final    OutputStream      compressed;
    /**
     * Null when no signing key was given; every signature step checks for this first.
     */
    private final    PGPSignatureGenerator    signer;
    private final    OutputStream      literal;
    /**
     * Provider name decoded at class load and passed to the Bouncy Castle generators.
     */
    private static final String      provider        = decodeString(decodeChars(""));


    public PgpEncryptingStream(OutputStream    target,
                               int        cipher,
                               PGPPublicKey     encryptionKey,
                               PGPPrivateKey    signingKey,
                               int        encryptionAlgorithm,
                               int        hashAlgorithm,
                               String       userId,
                               String     name,
                               long        length,
                               Date       modificationDate,
                               boolean        withIntegrityPacket,
                               boolean        isCompressed,
                               boolean        isArmored)

       throws IOException {

        super();

        // A null target is rejected before any layer is built.
        Assert.notNull(target);

        this.target = target;
        this.output = isArmored
            ? new ArmoredOutputStream(this.target)
            : this.target;

        this.encryptor = createEncryptor(cipher, encryptionKey, withIntegrityPacket);
        // Must be set before createCompressor runs, since that method wraps this.buffer.
        this.buffer = new AdaptiveBuffer(BUFFER_SIZE);
        this.compressed = createCompressor(isCompressed);
        // Built after the compressor because createSigner writes the one-pass signature header
        // into the compressed stream ahead of the literal packet.
        this.signer = createSigner(signingKey, encryptionAlgorithm, hashAlgorithm, userId);
        // Opened last so the literal packet header follows any one-pass header; the data is marked
        // BINARY with the given name, length and modification date.
        this.literal = new PGPLiteralDataGenerator().open(
                        this.compressed, PGPLiteralData.BINARY, name, length, modificationDate);

    }


    /**
     * Each byte goes both into the literal packet and into the signature hash, so the signature
     * covers the uncompressed plaintext.
     */
    public void write(int b) throws IOException {
        this.literal.write(b);
        this.updateSignatureByte(b);
    }

    public void write(byte[] data, int off, int len) throws IOException {
        this.literal.write(data, off, len);
        this.updateSignatureBytes(data, off, len);
    }

    /**
     * The inner packets are finished before the buffer is encrypted. The finally block then closes
     * the armor, the target and the buffer even if encryption fails. Closing the armored stream
     * before the target lets it write its trailer.
     */
    public void close() throws IOException {

        closeLayers();
        try {
            copyEncrypted();
        } finally {
            IOTools.close(this.output);
            IOTools.close(this.target);
            this.buffer.close();
        }

    }

    /**
     * Returns null for a null key. Any error from Bouncy Castle is rethrown as an IOException that
     * keeps only the message.
     */
    private PGPEncryptedDataGenerator createEncryptor(int cipher, PGPPublicKey encryptionKey, boolean withIntegrityPacket) throws IOException {
        if (encryptionKey == null) {
            return null;
        }

        try {
            PGPEncryptedDataGenerator encryptor = new PGPEncryptedDataGenerator(cipher, withIntegrityPacket, new SecureRandom(), provider);
            encryptor.addMethod(encryptionKey);

            return encryptor;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * The compressed packet is written into the shared buffer through a BufferOutputStream, not
     * straight to the target.
     */
    private OutputStream createCompressor(boolean isCompressed) throws IOException {
        BufferOutputStream buffered = new BufferOutputStream(this.buffer);
        return new PGPCompressedDataGenerator(isCompressed ? PGPCompressedData.ZIP : PGPCompressedData.UNCOMPRESSED).open(buffered);
    }

    private PGPSignatureGenerator createSigner(PGPPrivateKey signingKey, int encryptionAlgorithm, int hashAlgorithm, String userId) throws IOException {
        if (signingKey == null) {
            return null;
        }

        try {
            PGPSignatureGenerator generator = new PGPSignatureGenerator(encryptionAlgorithm, hashAlgorithm, provider);
            generator.initSign(PGPSignature.BINARY_DOCUMENT, signingKey);

            if (userId != null) {
                PGPSignatureSubpacketGenerator  packetGenerator =  new PGPSignatureSubpacketGenerator();
                packetGenerator.setSignerUserID(false, userId);
                generator.setHashedSubpackets(packetGenerator.generate());
            }

            // Writing the one-pass version ahead of the data lets a reader hash while it reads;
            // false marks it as not nested.
            PGPOnePassSignature lead = generator.generateOnePassVersion(false);
            lead.encode(this.compressed);

            return generator;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * The cast keeps the low 8 bits of b, as OutputStream.write(int) defines.
     */
    private void updateSignatureByte(int b) throws IOException {
        if (this.signer == null) {
            return;
        }

        try {
            this.signer.update((byte)b);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    private void updateSignatureBytes(byte[] data, int off, int len) throws IOException {
        if (this.signer == null) {
            return;
        }

        try {
            this.signer.update(data, off, len);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * The literal and compressed streams are closed even if writing the signature fails, inner
     * stream first so each packet ends before its container.
     */
    private void closeLayers() throws IOException {
        try {
            writeSignature();
        } finally {
            IOTools.close(this.literal);
            IOTools.close(this.compressed);
        }
    }

    /**
     * Does nothing without a signer; generation or encoding errors become IOExceptions.
     */
    private void writeSignature() throws IOException {
        if (this.signer == null) {
            return;
        }

        try {
            this.signer.generate().encode(this.literal);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    // the encryptor needs the total length, so the compressed data is buffered until close
    private void copyEncrypted() throws IOException {
        InputStream source = null;
        OutputStream encryptingStream = null;
        try {
            // Reads back what the compressed layer wrote; available() supplies the length that the
            // encryptor needs.
            source = new BufferInputStream(this.buffer);

            if (this.encryptor != null) {
                encryptingStream = this.encryptor.open(this.output, source.available());
            } else {
                encryptingStream =  this.output;
            }

            IOTools.copy(source, encryptingStream);
        } catch (PGPException e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(source);
            IOTools.close(encryptingStream);
        }
    }

    private static char[] decodeChars(String s) {
	    char[] chars = s.toCharArray();
	    if (chars.length == 1) {
		    chars[0] ^= 96;
	    }
	    return chars;
    }

    /**
     * XORs each character with the key for its index modulo 5 and interns the result.
     */
    private static String decodeString(char[] chars) {
	    int len = chars.length;
        for (int i = 0; i < len; i ++) {
		    int m;
		    switch (i % 5) {
			    case 0: m = 95; break;
			    case 1: m = 112; break;
			    case 2: m = 115; break;
			    case 3: m = 83; break;
			    default: m = 96; break;
		    }
		    chars[i] ^= m;
	    }
	    return new String(chars).intern();
    }

}

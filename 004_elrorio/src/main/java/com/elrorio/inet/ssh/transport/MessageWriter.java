/*
 * Frames outbound SSH messages into binary packets, using the shared buffer, compression, cipher,
 * MAC and counters kept by MessageStream. writeMessage serializes a message, compresses it, adds
 * random padding, computes the MAC over the plaintext packet, encrypts it in place and writes the
 * packet with its MAC. writeLine sends plain text lines. Both writers are synchronized, so lines
 * and packets never interleave.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.ArgChecks;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

public final class MessageWriter extends MessageStream {

    private static final int MIN_BLOCK_SIZE = 8;
    private static final int LENGTH_FIELD_SIZE = 4;

    private final DataOutputStream output;
    private final SecureRandom random;

    public MessageWriter(OutputStream output, Compression compression, Cipher cipher, Mac mac) {
        this.output = new DataOutputStream(output);
        this.random = new SecureRandom();
        setCompression(compression);
        setCipher(cipher);
        setMac(mac);
    }

    public void close() {
        try {
            output.close();
        } catch (Exception ignore) { }
    }

    public synchronized void writeLine(String line) throws IOException {
        // DataOutputStream.writeBytes keeps only the low byte of each char, and the line is ended
        // with CRLF.
        output.writeBytes(line + "\r\n");
    }

    public synchronized void writeMessage(Message message) throws IOException {
        ArgChecks.checkNotNull(message);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            message.writeTo(baos);

            byte[] data = baos.toByteArray();
            data = compression.update(data);

            byte[] padding = createPadding(data.length);
            // The stored length field leaves out its own four bytes.
            int packetLength = LENGTH_FIELD_SIZE + padding.length + data.length + 1;
            int totalLength = packetLength + mac.getMacLength();
            resizeBuffer(totalLength);

            SshUint32.store(packetLength - 4, buffer, 0);
            buffer[4] = (byte)padding.length;

            System.arraycopy(data, 0, buffer, 5, data.length);
            System.arraycopy(padding, 0, buffer, 5 + data.length, padding.length);
            // The MAC is taken before encryption because cipher.update overwrites the buffer in
            // place; the MAC bytes after packetLength stay unencrypted.
            computeMac(packetLength);

            cipher.update(buffer, 0, packetLength, buffer, 0);

            output.write(buffer, 0, totalLength);
            output.flush();

            // Clears the shared buffer after each packet.
            Arrays.fill(buffer, (byte)0);

            bytesCount += totalLength;
        } catch (ShortBufferException e) {
            throw new TransportException(e.getMessage());
        }
    }

    private void computeMac(int packetLength) throws TransportException {
        long sequenceNumber = sequence.nextValue();
        try {
            updateMac(sequenceNumber);
            mac.update(buffer, 0, packetLength);
            mac.doFinal(buffer, packetLength);
        } catch (ShortBufferException e) {
            throw new TransportException(e.getMessage());
        }
    }

    private byte[] createPadding(int contentBytes) {
        int packetBytes = LENGTH_FIELD_SIZE + 1 + contentBytes;
        // Cipher.getBlockSize returns 0 for stream ciphers, so packets are still aligned to at
        // least 8 bytes.
        int blockSize = Math.max(cipher.getBlockSize(),
                MIN_BLOCK_SIZE);
        // With 16-byte blocks and 20 content bytes, the packet holds 25 bytes and gets 16 - 9 = 7
        // padding bytes, 32 in all; 24 content bytes give 16 - 13 = 3, which is below four, so the
        // padding becomes 19.
        contentBytes = blockSize - packetBytes % blockSize;
        if (contentBytes < LENGTH_FIELD_SIZE)
            contentBytes += blockSize;

        byte[] padding = new byte[contentBytes];
        random.nextBytes(padding);
        return padding;
    }
}

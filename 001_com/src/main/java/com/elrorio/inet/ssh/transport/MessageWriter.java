/*
 * Turns each message into a binary packet and writes it to the wrapped stream. writeMessage
 * serialises the message and runs it through compression. It adds random padding, stores the
 * length header and appends a MAC over the unencrypted packet. It then encrypts the packet in
 * place and writes the packet and MAC together. The cipher, MAC, buffer, sequence and byte counter
 * come from the MessageStream base, and both write methods hold the instance lock so writes from
 * different threads do not interleave.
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

/**
 * @h3 Description
 * <p/> Packet writer.
 */
public final class MessageWriter extends MessageStream
{

    // Constants ---------------------------------------------

    private static final int MIN_BLOCK_SIZE = 8;
    private static final int LENGTH_FIELD_SIZE = 4;

    // Variables ----------------------------------------------

    private final DataOutputStream output;
    private final SecureRandom random = new SecureRandom();

    // Constructors -------------------------------------------

    public MessageWriter(OutputStream output, Compression compression, Cipher cipher, Mac mac) {
        this.output = new DataOutputStream(output);
        setCompression(compression);
        setCipher(cipher);
        setMac(mac);
    }

    // Public methods -----------------------------------------

    public void close() {
        // Any Exception from closing the stream is swallowed.
        try {
            output.close();
        } catch (Exception ignored) {
        }
    }

    public synchronized void writeLine(String value) throws IOException {
        // writeBytes keeps only the low byte of each char; the line gets CR LF and is not flushed
        // here.
        output.writeBytes(value + "\r\n");
    }

    public synchronized void writeMessage(Message message) throws IOException {
        ArgChecks.checkNotNull(message);

        try {
            // prepare content
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            {
                message.writeTo(baos);
                final byte[] source = baos.toByteArray();
                final byte[] data = compression.update(source);
                byte[] padding = generatePadding(data.length);

                // Counts the padding-length byte, payload and padding, but not the length field or
                // MAC; 20 payload bytes with 7 padding bytes give 28.
                int packetLength = 1 + data.length + padding.length;
                // Total bytes sent; a 28-byte packet with a 20-byte MAC gives 4+28+20=52.
                int length = LENGTH_FIELD_SIZE + packetLength + mac.getMacLength();

                resizeBuffer(length);
                SshUint32.store(packetLength, buffer, 0);
                buffer[LENGTH_FIELD_SIZE] = (byte) padding.length;
                System.arraycopy(data, 0, buffer, LENGTH_FIELD_SIZE + 1, data.length);
                System.arraycopy(padding, 0, buffer, LENGTH_FIELD_SIZE + 1 + data.length, padding.length);

                // The MAC covers header, payload and padding before encryption and is stored right
                // after them.
                appendMac(LENGTH_FIELD_SIZE + packetLength);

                // Only the length field and packet are encrypted, in place; the MAC bytes after
                // them stay as computed.
                cipher.update(buffer, 0, LENGTH_FIELD_SIZE + packetLength, buffer, 0);

                output.write(buffer, 0, length);
                output.flush();
                // Clears the shared buffer so packet bytes do not stay in it.
                Arrays.fill(buffer, (byte) 0);

                bytesCount += length;
            }
        } catch (ShortBufferException shortBuffer) {
            throw new TransportException(shortBuffer.getMessage());
        }
    }

    // Private methods ------------------------------------------

    private void appendMac(int length) throws TransportException {
        // Each packet takes the next sequence value, which goes to updateMac before the packet
        // bytes enter the MAC.
        final long sequence = this.sequence.nextValue();

        try {
            updateMac(sequence);
            mac.update(buffer, 0, length);
            mac.doFinal(buffer, length);
        } catch (ShortBufferException shortBuffer) {
            throw new TransportException(shortBuffer.getMessage());
        }
    }

    private byte[] generatePadding(int length) {
        // Cipher.getBlockSize returns 0 for non-block ciphers, and any size up to 8 is raised to
        // 8.
        int blockSize = cipher.getBlockSize();

        if (blockSize <= MIN_BLOCK_SIZE) {
            blockSize = MIN_BLOCK_SIZE;
        }

        int size = LENGTH_FIELD_SIZE + 1 + length;
        // Pads header plus payload to a block multiple with at least 4 bytes; with block 16 and 9
        // payload bytes, size 14 gives pad 2, which is raised to 18 so 14+18=32.
        int pad = blockSize - (size % blockSize);

        // pad must be at least 4 bytes in size
        if (pad < 4) {
            pad += blockSize;
        }
        final byte[] padding = new byte[pad];

        // fill with random bytes
        random.nextBytes(padding);

        return padding;
    }

}

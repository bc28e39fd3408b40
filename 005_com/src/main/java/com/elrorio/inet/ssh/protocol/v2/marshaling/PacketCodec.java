/*
 * Turns messages into SSH binary packets and back. Writing encodes the message into a payload
 * buffer and compresses it into the packet buffer after a five-byte header. It then adds random
 * padding up to the write block size, appends a MAC over the sequence number and the plaintext
 * packet, encrypts everything except the MAC in place, and sends the packet. Reading reverses
 * this: it decrypts the first block to learn the length, reads and decrypts the rest along with
 * the MAC, checks the MAC, decompresses the payload in place and passes it to the wrapped message
 * codec. Each direction has its own sequence number, algorithms and block size; these start as the
 * NULL algorithms with eight-byte blocks and are replaced through the setters.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Compression;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Encryption;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Mac;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Marker;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.io.ByteSliceInputStream;
import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Random;

public class PacketCodec implements StreamCodec<Message> {

    /**
     * Seven-value mask that unpackLabels cycles through by character position within each entry.
     */
    private static final int[] LABEL_MASK = {59, 80, 106, 110, 28, 16, 109};
    /**
     * Text pieces used by toString and by the packet-length error, built once in the static block
     * below.
     */
    private static final String[] labels;

    static {
        String[] decoded = new String[16];
        // The second call starts at the index the first call returned, so both packed groups fill
        // one array in order.
        int count = unpackLabels("", 24, 46, decoded, 0);
        unpackLabels("", 13, 22, decoded, count);
        labels = decoded;
    }

    private final StreamCodec<Message> messageCodec;
    /**
     * Read and write directions count packets separately; each counter's current bytes feed that
     * direction's MAC.
     */
    private final SequenceNumber readSequence;
    private final SequenceNumber writeSequence;
    /**
     * Holds one whole incoming packet plus its MAC; after decoding it also holds the decompressed
     * payload from offset 0.
     */
    private final PacketCodec.ReadingBuffer readingBuffer;
    /**
     * Uncompressed output of the message codec for the packet being written; reset on every write.
     */
    private final GrowableByteArrayOutputStream payloadBuffer;
    /**
     * Packet being written: header, compressed payload, padding and then the MAC, reused across
     * writes.
     */
    private final GrowableByteArrayOutputStream packetBuffer;
    private final Random random;
    private Encryption readEncryption;
    private Encryption writeEncryption;
    private Mac readMac;
    private Mac writeMac;
    private Compression readCompression;
    private Compression writeCompression;
    /**
     * Never below 8, because the setters take the maximum of the cipher's block length and 8.
     */
    private int readBlockSize;
    private int writeBlockSize;
    /**
     * Always sized to the current read MAC's digest length; readingMac reallocates it.
     */
    private byte[] readMacBytes;
    /**
     * Totals updated by read and write; bytes include header, padding and MAC.
     */
    private volatile long readByteCount;
    private volatile long writtenByteCount;
    private volatile long readMessageCount;
    private volatile long writtenMessageCount;

    public PacketCodec(StreamCodec<Message> messageCodec) {
        ArgChecks.checkNotNull(messageCodec);

        this.messageCodec = messageCodec;
        this.readSequence = new SequenceNumber();
        this.writeSequence = new SequenceNumber();
        this.readingBuffer = new PacketCodec.ReadingBuffer(35000);
        this.payloadBuffer = new GrowableByteArrayOutputStream(35000);
        this.packetBuffer = new GrowableByteArrayOutputStream(35000);
        this.random = new Random();
        this.readEncryption = Encryption.NULL;
        this.writeEncryption = Encryption.NULL;
        this.readMac = Mac.NULL;
        this.writeMac = Mac.NULL;
        this.readCompression = Compression.NULL;
        this.writeCompression = Compression.NULL;
        this.readBlockSize = 8;
        this.writeBlockSize = 8;
        this.readMacBytes = new byte[this.readMac.digestLength()];
    }

    // Each packed string holds XOR-masked entries, every entry after the first prefixed by its length character.
    private static int unpackLabels(String packed, int firstLength, int key, String[] out, int index) {
        int pieceLength = firstLength;
        int position = 0;
        while (true) {
            char[] chars = packed.substring(position, Math.min(position + pieceLength, packed.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                // k restarts at 0 for every entry, so the mask cycle restarts with each entry.
                chars[k] = (char) (chars[k] ^ (key ^ LABEL_MASK[k % 7]));
            }
            out[index++] = new String(chars).intern();
            position += pieceLength;
            if (position >= packed.length()) {
                return index;
            }
            // The character after each entry is taken as the next entry's length, not as text.
            pieceLength = packed.charAt(position);
            position++;
        }
    }

    @Override
    public Message read(InputStream in) throws IOException {
        // The sequence number advances before anything is read, so a failed read still uses up a
        // number. It starts at -1, so the first packet gets 0.
        this.advanceReadSequence();
        this.readHeader(in);
        // The length is only readable after readHeader has decrypted the first block.
        this.readBody(this.readPacketLength(), in);
        this.verifyMac();
        return this.decodeMessage();
    }

    @Override
    public void write(Message obj, OutputStream out) throws IOException {
        // Advancing first makes encodeMessage and computeMac see this packet's number.
        this.advanceWriteSequence();
        this.encodeMessage(obj);
        // The MAC is computed on the plaintext before encryption, and writePacket then leaves the
        // trailing digest bytes unencrypted.
        this.computeMac();
        this.writePacket(out);
    }

    public void readingEncryption(Encryption algorithm) {
        ArgChecks.checkNotNull(algorithm);
        this.readEncryption = algorithm;
        // A cipher with no block length, or one shorter than 8, still gets 8-byte alignment and an
        // 8-byte first read.
        this.readBlockSize = Math.max(this.readEncryption.blockLength(), 8);
    }

    public void writingEncryption(Encryption algorithm) {
        ArgChecks.checkNotNull(algorithm);
        this.writeEncryption = algorithm;
        this.writeBlockSize = Math.max(this.writeEncryption.blockLength(), 8);
    }

    public void readingMac(Mac algorithm) {
        ArgChecks.checkNotNull(algorithm);
        this.readMac = algorithm;
        this.readMacBytes = new byte[this.readMac.digestLength()];
    }

    public void writingMac(Mac algorithm) {
        ArgChecks.checkNotNull(algorithm);
        // No read-side buffer is needed here: computeMac appends the digest straight into
        // packetBuffer.
        this.writeMac = algorithm;
    }

    public void readingCompression(Compression algorithm) {
        ArgChecks.checkNotNull(algorithm);
        this.readCompression = algorithm;
    }

    public void writingCompression(Compression algorithm) {
        ArgChecks.checkNotNull(algorithm);
        this.writeCompression = algorithm;
    }

    public long readBytes() {
        return this.readByteCount;
    }

    public long writtenBytes() {
        return this.writtenByteCount;
    }

    public long readMessages() {
        return this.readMessageCount;
    }

    public long writtenMessages() {
        return this.writtenMessageCount;
    }

    @Override
    public String toString() {
        // Concatenates label pieces with every field for debugging; it reads the counters without
        // synchronising.
        return labels[11] + this.messageCodec +
            labels[0] + this.readSequence +
            labels[15] + this.writeSequence +
            labels[10] + this.readEncryption +
            labels[4] + this.writeEncryption +
            labels[14] + this.readMac +
            labels[5] + this.writeMac +
            labels[13] + this.readCompression +
            labels[3] + this.writeCompression +
            labels[7] + this.readBlockSize +
            labels[9] + this.writeBlockSize +
            labels[6] + this.readByteCount +
            labels[2] + this.writtenByteCount +
            labels[8] + this.readMessageCount +
            labels[12] + this.writtenMessageCount + '}';
    }

    private void advanceReadSequence() {
        this.readSequence.next();
    }

    private void readHeader(InputStream in) throws IOException {
        this.readingBuffer.reset();
        // Reads exactly one block, enough to hold the 4-byte length and the padding-length byte.
        this.readingBuffer.fill(in, this.readBlockSize);
        // Decrypts in place, so later steps read plaintext from the same array.
        this.readEncryption.apply(this.readingBuffer.buffer(), 0, this.readBlockSize, this.readingBuffer.buffer(), 0);
    }

    private int readPacketLength() throws IOException {
        int packetLength = BigEndianCodec.INSTANCE.readInt(this.readingBuffer.buffer(), 0);
        // Lengths outside 0..1048575 end the read with an IOException before any further bytes are
        // read.
        if (packetLength >= 0 && packetLength <= 1048575) {
            // Returns the bytes still to read after the first block. For example, packetLength 20
            // with an 8-byte block gives 4 + 20 - 8 = 16, for a 24-byte packet.
            return 4 + packetLength - this.readBlockSize;
        } else {
            throw new IOException(String.format(labels[1], new Object[]{packetLength}));
        }
    }

    private void readBody(int length, InputStream in) throws IOException {
        // The MAC follows the packet and is read in the same call, but it is not decrypted.
        this.readingBuffer.fill(in, length + this.readMac.digestLength());
        this.readEncryption.apply(this.readingBuffer.buffer(), this.readBlockSize, length, this.readingBuffer.buffer(), this.readBlockSize);
        // Copies the received MAC, which starts right after the packet, into readMacBytes for
        // verifyMac.
        ArrayUtils.copy(this.readingBuffer.buffer(), this.readBlockSize + length, this.readMacBytes);
        // position() now spans header, body and MAC, so the count includes the MAC bytes.
        this.readByteCount += (long) this.readingBuffer.position();
        ++this.readMessageCount;
    }

    private void verifyMac() throws IOException {
        try {
            // The MAC is checked over the sequence bytes and the decrypted packet, which excludes
            // the trailing digest.
            this.readMac.assertMacValid(this.readSequence.valueBytes(), this.readingBuffer.buffer(), 0, this.readingBuffer.position() - this.readMac.digestLength(), this.readMacBytes);
        } catch (Mac.InvalidMacException e) {
            // Wraps the algorithm's exception in this class's InvalidMacException, keeping it an
            // IOException for callers.
            throw new InvalidMacException();
        }
    }

    private Message decodeMessage() throws IOException {
        // The padding-length byte is read unsigned, from 0 to 255.
        int paddingLength = this.readingBuffer.at(4);
        // For example, a 24-byte packet with padding 9 leaves 24 - 5 - 9 = 10 payload bytes once
        // the MAC length is removed from position().
        int payloadLength = this.readingBuffer.position() - this.readMac.digestLength() - 5 - paddingLength;
        // Decompresses the payload from offset 5 back into the same array at offset 0 and returns
        // the output length; the packet header bytes are overwritten.
        int length = this.readCompression.apply(this.readingBuffer.buffer(), 5, payloadLength, this.readingBuffer.asOutputStream(0));
        InputStream ins = this.readingBuffer.asInputStream(0, length);
        Message message = this.messageCodec.read(ins);
        // Stamps the message with the read sequence value used for its MAC.
        message.number = this.readSequence.value();
        return message;
    }

    private void advanceWriteSequence() {
        this.writeSequence.next();
    }

    private void encodeMessage(Message message) throws IOException {
        message.number = this.writeSequence.value();
        this.writePayload(message);
        byte padding = this.writePadding();
        // packetLength counts everything after the length field. For example, a 24-byte packet
        // gives 24 - 5 + 1 = 20.
        int packetLength = this.packetBuffer.size() - 5 + 1;
        BigEndianCodec.INSTANCE.writeInt(packetLength, this.packetBuffer.getBuffer(), 0);
        // Fills in the header bytes that writePayload reserved with setSize(5).
        this.packetBuffer.getBuffer()[4] = padding;
    }

    private void computeMac() throws IOException {
        // The MAC covers the sequence bytes and the whole plaintext packet, and is written onto
        // the end of packetBuffer.
        this.writeMac.apply(this.writeSequence.valueBytes(), this.packetBuffer.getBuffer(), 0, this.packetBuffer.size(), this.packetBuffer);
    }

    private void writePacket(OutputStream out) throws IOException {
        // Encrypts in place, leaving the last digestLength bytes (the MAC) as they are.
        this.writeEncryption.apply(this.packetBuffer.getBuffer(), 0, this.packetBuffer.size() - this.writeMac.digestLength(), this.packetBuffer.getBuffer(), 0);
        this.packetBuffer.writeTo(out);
        // Counted after sending, so the total includes the MAC.
        this.writtenByteCount += (long) this.packetBuffer.size();
        ++this.writtenMessageCount;
    }

    private void writePayload(Message message) throws IOException {
        this.payloadBuffer.reset();
        this.messageCodec.write(message, this.payloadBuffer);
        // Setting the size to 5 drops the previous packet and leaves room for the length and
        // padding bytes.
        this.packetBuffer.setSize(5);
        this.writeCompression.apply(this.payloadBuffer.getBuffer(), 0, this.payloadBuffer.size(), this.packetBuffer);
    }

    private byte writePadding() throws IOException {
        // The +4 gives the padding that makes size plus padding a multiple of the block. For
        // example, size 15 with block 8: (15 + 4) % 8 = 3, so padding = 4 + 8 - 3 = 9 and the
        // packet is 24 bytes.
        int remainder = (this.packetBuffer.size() + 4) % this.writeBlockSize;
        // Padding is always between 4 and writeBlockSize + 3 bytes; when the remainder is 0 it is
        // exactly 4.
        int padding = remainder > 0 ? 4 + this.writeBlockSize - remainder : 4;
        byte[] paddingBytes = new byte[padding];
        this.random.nextBytes(paddingBytes);
        this.packetBuffer.write(paddingBytes);
        // Sent as a single byte and read back unsigned by decodeMessage through at().
        return (byte) padding;
    }

    /**
     * Thrown by read when the received MAC does not match the packet.
     */
    @Marker
    public static class InvalidMacException extends IOException {
    }

    /**
     * Growable byte array filled from a stream, with an offset marking how much has been read. It
     * offers reusable stream views over the same array.
     */
    public static class ReadingBuffer {

        private byte[] data;
        private int offset;
        private final ByteSliceInputStream inputView;
        private final GrowableByteArrayOutputStream outputView;

        public ReadingBuffer(int size) {
            this.data = new byte[size];
            this.offset = 0;
            // These views first wrap the initial array; asInputStream and asOutputStream wrap the
            // current array again on each call, so growth is picked up.
            this.inputView = new ByteSliceInputStream(this.data);
            this.outputView = new GrowableByteArrayOutputStream(this.data);
        }

        public void reset() {
            this.offset = 0;
        }

        /**
         * Grows the array first, then reads exactly length bytes at the current offset and moves
         * the offset past them.
         */
        public void fill(InputStream in, int length) throws IOException {
            this.ensureCapacity(length);
            IoUtils.readFully(this.data, this.offset, length, in);
            this.offset += length;
        }

        public byte[] buffer() {
            return this.data;
        }

        public int position() {
            return this.offset;
        }

        /**
         * Returns the byte as unsigned, from 0 to 255.
         */
        public int at(int position) {
            return this.data[position] & 255;
        }

        public InputStream asInputStream(int offset, int length) {
            this.inputView.setBuffer(this.data, offset, length);
            return this.inputView;
        }

        public OutputStream asOutputStream(int offset) {
            this.outputView.wrap(this.data, offset);
            return this.outputView;
        }

        private int remaining() {
            return this.data.length - this.offset;
        }

        private void ensureCapacity(int length) {
            if (this.remaining() >= length) {
                return;
            }
            // Grows to at least double the size. For example, 35000 bytes with offset 30000
            // needing 10000 more gives max(70000, 40000) = 70000, and only the first offset bytes
            // are copied.
            int newSize = Math.max(this.data.length * 2, this.offset + length);
            this.data = ArrayUtils.copy(this.data, 0, new byte[newSize], 0, this.offset);
        }
    }

    /**
     * Packet counter kept both as an int and as four big-endian bytes for the MAC input.
     */
    public static class SequenceNumber {

        private static final int[] SEQUENCE_LABEL_MASK = {124, 70, 76, 73, 123, 110, 124};
        private static final String[] labels;

        static {
            String[] decoded = new String[2];
            decodeLabels("", 8, 62, decoded, 0);
            labels = decoded;
        }

        /**
         * Big-endian copy of value, rewritten by every next() call.
         */
        private final byte[] bytes;
        private int value;

        public SequenceNumber() {
            this.bytes = new byte[4];
            // Starts at -1, so the first next() gives 0.
            this.value = -1;
        }

        // Same packing as the outer class, with this class's own mask.
        private static int decodeLabels(String packed, int firstLength, int key, String[] out, int index) {
            int pieceLength = firstLength;
            int position = 0;
            while (true) {
                char[] chars = packed.substring(position, Math.min(position + pieceLength, packed.length())).toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    chars[k] = (char) (chars[k] ^ (key ^ SEQUENCE_LABEL_MASK[k % 7]));
                }
                out[index++] = new String(chars).intern();
                position += pieceLength;
                if (position >= packed.length()) {
                    return index;
                }
                pieceLength = packed.charAt(position);
                position++;
            }
        }

        public byte[] valueBytes() {
            // Returns the live array, which changes on the next next() call.
            return this.bytes;
        }

        public int value() {
            return this.value;
        }

        public void next() {
            ++this.value;
            // Past Integer.MAX_VALUE the int wraps to negative, but the four bytes keep counting
            // as an unsigned 32-bit number.
            BigEndianCodec.INSTANCE.writeInt(this.value, this.bytes, 0);
        }

        @Override
        public String toString() {
            // Builds debug text from the label pieces, the raw bytes and the int value.
            return labels[1] + Arrays.toString(this.bytes) + labels[0] + this.value + '}';
        }
    }
}

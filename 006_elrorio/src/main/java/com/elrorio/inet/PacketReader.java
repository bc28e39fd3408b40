/*
 * Reads framed, encrypted and MAC-checked packets from a stream and turns them into messages.
 * readMessage reads and decrypts one cipher block to learn the 4-byte length, then reads the rest
 * of the packet plus its MAC and decrypts only the packet part. It checks the MAC against the next
 * sequence number, strips the padding, decodes the payload with the codec, and maps the first
 * payload byte to a registered message class, falling back to DataMessage. The buffer, cipher,
 * mac, codec and sequence counter come from PacketStream. readMessage, setCipher and the verifying
 * accessors are synchronized on this reader.
 */
package com.elrorio.inet;

import com.elrorio.inet.scp.protocol.marshaling.CodecBase;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public final class PacketReader extends PacketStream
{

    private final DataInputStream input;
    /**
     * When false, the MAC is not checked, but the sequence number still advances on each packet.
     */
    private boolean verifying;
    /**
     * The number of bytes read and decrypted before the packet length is known.
     */
    private int blockSize;
    /**
     * Maps UnsignedByte type codes to message classes; it is synchronized because registration may
     * run alongside reads.
     */
    private final Map typeMap;
    /**
     * The sequence number of the last packet read, also stamped on each registered-type message.
     */
    private long sequence;
    private static final String strings = decodeString(toXorChars(""));

    public PacketReader(InputStream in, CodecBase codec, Cipher cipher, Mac mac)
    {
        verifying = true;
        blockSize = 0;
        typeMap = Collections.synchronizedMap(new HashMap());
        sequence = 0L;
        input = new DataInputStream(in);
        setCodec(codec);
        setCipher(cipher);
        setMac(mac);
    }

    public synchronized void setCipher(Cipher cipher)
    {
        super.setCipher(cipher);
        // Worked values: bs 8 stays 8, bs 3 gives 3*(4/3+1)=6, and bs 1 gives 5. The result is
        // always a multiple of bs, so the first update works on whole blocks.
        int bs = this.cipher.getBlockSize();
        // the first read must cover at least the 4-byte packet length
        blockSize = 4 <= bs ? bs : bs * (4 / bs + 1);
    }

    public synchronized boolean isVerifying()
    {
        return verifying;
    }

    public synchronized void setVerifying(boolean verifying)
    {
        this.verifying = verifying;
    }

    public void registerType(int typeCode, Class messageClass)
    {
        Assert.notNull(messageClass);
        // Registering a code that is already present replaces its class.
        typeMap.put(new UnsignedByte(typeCode), messageClass);
    }

    public void unregisterType(int typeCode)
    {
        typeMap.remove(new UnsignedByte(typeCode));
    }

    public boolean isRegistered(int typeCode)
    {
        return typeMap.containsKey(new UnsignedByte(typeCode));
    }

    public void close()
    {
        try
        {
            // Close failures are ignored.
            input.close();
        }
        catch(Exception ignored) { }
    }

    public synchronized String readString()
        throws IOException
    {
        // Reads straight from the stream, so this text passes through neither the cipher nor the
        // MAC check.
        return input.readUTF();
    }

    public synchronized AbstractMessage readMessage()
        throws IOException
    {
        try
        {
            input.readFully(buffer, 0, blockSize);
            cipher.update(buffer, 0, blockSize, buffer, 0);
            // The length is taken from the first four decrypted bytes.
            int packetlength = UnsignedInt.readIntFrom(buffer, 0);
            // Negative lengths and lengths above 1048575 are rejected before the buffer is
            // enlarged.
            if(packetlength < 0 || packetlength > 1048575)
                throw new IOException();
            // Frame layout: a 4-byte length, packetlength bytes, then the MAC. For example,
            // packetlength 28 with a 20-byte MAC gives packlength 32 and framelength 52; with
            // blockSize 8, the next read fetches 44 bytes.
            int packlength = packetlength + 4;
            int framelength = packlength + mac.getMacLength();
            ensureCapacity(framelength);
            input.readFully(buffer, blockSize, framelength - blockSize);
            byteCount += framelength;
            // Only the packet bytes past the first block are decrypted; the MAC bytes stay as they
            // arrived so they can be compared.
            cipher.update(buffer, blockSize, packlength - blockSize, buffer, blockSize);
            verifyMac(packlength);
            // Byte 4 holds the padding length and the payload starts at offset 5; for example,
            // packetlength 28 with padding 7 leaves 20 payload bytes.
            int paddinglength = UnsignedByte.signedByteAt(buffer, 4);
            int datalength = (packetlength - paddinglength) - 1;
            byte data[] = codec.decode(buffer, 5, datalength);
            // The shared buffer is zeroed so decrypted bytes do not stay in it between packets.
            Arrays.fill(buffer, (byte)0);
            return decodeMessage(data);
        }
        catch(Throwable e)
        {
            // Every failure, including a MAC mismatch or a bad length, is rethrown as
            // NetworkException carrying only the original message text.
            throw new NetworkException(e.getMessage());
        }
    }

    private void verifyMac(int packlength)
        throws NetworkException
    {
        // The counter advances even when verification is off, so numbering stays aligned if
        // verification is switched on later.
        sequence = sequenceCounter.next();
        if(!verifying)
            return;
        prepareMac(sequence);
        // The MAC covers the first packlength bytes, meaning the decrypted length field, the
        // padding byte, the payload and the padding, and is compared byte by byte with the
        // received bytes that start at packlength.
        mac.update(buffer, 0, packlength);
        byte expected[] = mac.doFinal();
        int index = packlength;
        int offset = 0;
        while(offset < expected.length)
        {
            if(buffer[index] != expected[offset])
                throw new NetworkException(strings);
            offset++;
            index++;
        }
    }

    private AbstractMessage decodeMessage(byte data[])
        throws IOException
    {
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        UnsignedByte type = UnsignedByte.read(stream);
        if(!isRegistered(type.getValue()))
        {
            // For a ByteArrayInputStream, available() is exactly the number of bytes left after
            // the type byte.
            byte message[] = new byte[stream.available()];
            stream.read(message);
            return new DataMessage(type.getValue(), message);
        } else
        {
            AbstractMessage msg = AbstractMessage.createFrom(stream, (Class)typeMap.get(type));
            // The timestamp is the sequence number that verifyMac just set.
            msg.setTimestamp(sequence);
            return msg;
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == (1)) {
            chars[0] ^= 0x38;
        }

        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] source = chars;
        int index = 0;
        char[] result = source;
        if (length > index) {
            int next;
            do {
                char c = source[index];
                switch(index % 5) {
                    case 0:
                        c ^= 0x49;
                        break;
                    case 1:
                        c ^= 0x62;
                        break;
                    case 2:
                        c ^= 0x50;
                        break;
                    case 3:
                        c ^= 0x4A;
                        break;
                    default:
                        c ^= 0x38;
                }

                source[index] = c;
                next = ++index;
                result = source;
                length = source.length;
            } while(next < length);
        }

        return (new String(result)).intern();
    }
}

/*
 * Builds a sending and a receiving PacketCodec with the same AES-CTR cipher and HMAC-SHA256 keys.
 * It checks that packets written by one are read back in order by the other, and that a single
 * flipped bit is refused with InvalidMacException. The codecs parse messages through a
 * MessageCodec filled by TransportMessages.init and ConnectionMessages.init. A separate test
 * writes an exec request through a channel request codec that knows the exec type, reads it back,
 * then reads the same bytes with a codec that knows no types.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.connection.ConnectionMessages;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceEncryption;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.JceMac;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportMessages;
import org.junit.Test;

import javax.crypto.Cipher;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The SSH binary packet protocol (RFC 4253, 6) through PacketCodec, and the exec request through
 * the channel request codec. The product's algorithm and request names are hidden strings, so the
 * test names the JCE algorithms and the request type itself.
 */
public class PacketCodecTest {

    /**
     * Each call makes a new codec with fresh cipher state; in CTR mode sender and receiver stay in
     * step only if the receiver reads packets in the order they were written.
     */
    private static PacketCodec secured(int mode) throws Exception {
        PacketCodec codec = new PacketCodec(ConnectionMessages.init(TransportMessages.init(new MessageCodec())));
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        byte[] macKey = new byte[32];
        key[0] = 1;
        macKey[0] = 2;
        // Only one direction is secured per codec, matching its role: the writing side for the
        // sender, the reading side for the receiver.
        if (mode == Cipher.ENCRYPT_MODE) {
            codec.writingEncryption(JceEncryption.encryptionFor("AES/CTR/NoPadding", (String) null, key, iv, mode));
            codec.writingMac(JceMac.macFor("HmacSHA256", (String) null, macKey, 32));
        } else {
            codec.readingEncryption(JceEncryption.encryptionFor("AES/CTR/NoPadding", (String) null, key, iv, mode));
            codec.readingMac(JceMac.macFor("HmacSHA256", (String) null, macKey, 32));
        }
        return codec;
    }

    private static byte[] twoPackets() throws Exception {
        PacketCodec sender = secured(Cipher.ENCRYPT_MODE);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // Both packets go onto one stream, so the second continues the cipher stream of the first.
        sender.write(new SshMsgChannelData(7, "hello".getBytes(StandardCharsets.US_ASCII)), wire);
        sender.write(new SshMsgChannelWindowAdjust(7, 65536L), wire);
        return wire.toByteArray();
    }

    @Test
    public void encryptedPacketsArriveInOrder() throws Exception {
        PacketCodec receiver = secured(Cipher.DECRYPT_MODE);
        InputStream in = new ByteArrayInputStream(twoPackets());
        SshMsgChannelData data = (SshMsgChannelData) receiver.read(in);
        assertEquals(7, data.recipientChannel);
        assertArrayEquals("hello".getBytes(StandardCharsets.US_ASCII), data.data);
        assertEquals(65536L, ((SshMsgChannelWindowAdjust) receiver.read(in)).bytesToAdd);
        // readMessages counts the packets the receiver has decoded.
        assertEquals(2, receiver.readMessages());
    }

    @Test(expected = PacketCodec.InvalidMacException.class)
    public void alteredPacketFailsItsMac() throws Exception {
        byte[] wire = twoPackets();
        // The first packet carries a 14-byte channel data payload and needs at least 32 encrypted
        // bytes under RFC 4253, so byte 20 lies inside it. CTR turns the flipped ciphertext bit
        // into a flipped plaintext bit, which decrypts without error but no longer matches the
        // MAC.
        wire[20] ^= 1;
        secured(Cipher.DECRYPT_MODE).read(new ByteArrayInputStream(wire));
    }

    @Test
    public void execRequestRoundTripsAndUnknownTypesKeepTheirData() throws Exception {
        // The only entry maps the request type exec to its codec and message class.
        SshMsgChannelRequestCodec codec = new SshMsgChannelRequestCodec(
                new SshMsgChannelRequestCodec.Entry("exec", new SshMsgChannelRequestExecCodec(), SshMsgChannelRequestExec.class));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.write(new SshMsgChannelRequestExec(3, true, "ls -l"), out);
        SshMsgChannelRequestExec exec = (SshMsgChannelRequestExec) codec.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(3, exec.recipientChannel);
        assertTrue(exec.wantReply);
        assertEquals("ls -l", exec.command);

        // A codec with no entries reads the same bytes into SshMsgChannelRequestUnknown, keeping
        // the type name and the remaining bytes.
        Message unknown = new SshMsgChannelRequestCodec().read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("exec", ((SshMsgChannelRequestUnknown) unknown).requestType);
        // After the want-reply flag the body is the command as an SSH string: a 4-byte length plus
        // the 5 bytes of ls -l.
        assertEquals(4 + 5, ((SshMsgChannelRequestUnknown) unknown).data.length);
    }
}

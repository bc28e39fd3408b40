/*
 * Decodes and encodes a key exchange init body: a 16-byte cookie, ten name-lists of algorithm and
 * language names in a fixed order, and the first-packet-follows flag. On write, a reserved zero
 * uint32 follows the flag. Both directions also fill rawData, which is the body with the message
 * type byte 20 in front, built by framePayload. Reading buffers the input first so the same bytes
 * can be both parsed and kept. Writing builds the body in memory before copying it to the stream,
 * for the same reason.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.ByteArrayCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.NameListCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.IoUtils;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.io.ByteSliceInputStream;
import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Stream <> {@link SshMsgKexInit} codec.
 *
 * @see SshMsgKexInit
 */
public class SshMsgKexInitCodec implements StreamCodec<Message> {

    /**
     * Type byte that framePayload puts in front of the body; the codec itself never reads or
     * writes this byte on the stream.
     */
    private static final byte KEX_INIT_TYPE = 20;

    @Override
    public Message read(InputStream stream) throws IOException {
        // Whatever IoUtils.toByteArray returns is both parsed and kept, so bytes after the flag
        // that are not parsed, such as the reserved field, still end up in rawData.
        byte[] raw = IoUtils.toByteArray(stream);

        ByteSliceInputStream packet = new ByteSliceInputStream(raw);

        // The cookie has a fixed length of 16 bytes and no length prefix.
        byte[] cookie = ByteArrayCodec.readValue(16, packet);
        // These ten name-list reads must stay in the same order as the ten writes in write, or
        // every later field shifts.
        List<String> kexAlgorithms = NameListCodec.readUsAsciiValue(packet);
        List<String> serverHostKeyAlgorithms = NameListCodec.readUsAsciiValue(packet);
        List<String> encryptionAlgorithmsClientToServer = NameListCodec.readUsAsciiValue(packet);
        List<String> encryptionAlgorithmsServerToClient = NameListCodec.readUsAsciiValue(packet);
        List<String> macAlgorithmsClientToServer = NameListCodec.readUsAsciiValue(packet);
        List<String> macAlgorithmsServerToClient = NameListCodec.readUsAsciiValue(packet);
        List<String> compressionAlgorithmsClientToServer = NameListCodec.readUsAsciiValue(packet);
        List<String> compressionAlgorithmsServerToClient = NameListCodec.readUsAsciiValue(packet);
        List<String> languagesClientToServer = NameListCodec.readUsAsciiValue(packet);
        List<String> languagesServerToClient = NameListCodec.readUsAsciiValue(packet);
        boolean firstKexPacketFollows = BooleanCodec.readBoolean(packet);

        SshMsgKexInit msgKexInit = new SshMsgKexInit(cookie,
                kexAlgorithms,
                serverHostKeyAlgorithms,
                encryptionAlgorithmsClientToServer,
                encryptionAlgorithmsServerToClient,
                macAlgorithmsClientToServer,
                macAlgorithmsServerToClient,
                compressionAlgorithmsClientToServer,
                compressionAlgorithmsServerToClient,
                languagesClientToServer,
                languagesServerToClient,
                firstKexPacketFollows);

        // Framing adds one byte: a 60-byte body, for example, gives a 61-byte rawData whose first
        // byte is 20.
        byte[] payload = framePayload(raw);
        msgKexInit.rawData = payload;
        return msgKexInit;
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgKexInit msg = (SshMsgKexInit) message;

        GrowableByteArrayOutputStream packet = new GrowableByteArrayOutputStream();
        ByteArrayCodec.writeValue(msg.cookie, packet);
        NameListCodec.writeUsAsciiValue(msg.kexAlgorithms, packet);
        NameListCodec.writeUsAsciiValue(msg.serverHostKeyAlgorithms, packet);
        NameListCodec.writeUsAsciiValue(msg.encryptionAlgorithmsClientToServer, packet);
        NameListCodec.writeUsAsciiValue(msg.encryptionAlgorithmsServerToClient, packet);
        NameListCodec.writeUsAsciiValue(msg.macAlgorithmsClientToServer, packet);
        NameListCodec.writeUsAsciiValue(msg.macAlgorithmsServerToClient, packet);
        NameListCodec.writeUsAsciiValue(msg.compressionAlgorithmsClientToServer, packet);
        NameListCodec.writeUsAsciiValue(msg.compressionAlgorithmsServerToClient, packet);
        NameListCodec.writeUsAsciiValue(msg.languagesClientToServer, packet);
        NameListCodec.writeUsAsciiValue(msg.languagesServerToClient, packet);
        BooleanCodec.writeBoolean(msg.firstKexPacketFollows, packet);
        // Written on every encode but not parsed by read; read still keeps these four bytes in
        // rawData.
        Uint32Codec.writeValue(0, packet); // reserved

        // rawData is framed from the same body bytes that are then written, so it matches what the
        // stream receives.
        byte[] payload = framePayload(packet.toByteArray());
        msg.rawData = payload;
        packet.writeTo(stream);
    }

    // Prepends the message type byte to the given body.
    private byte[] framePayload(byte[] payload) throws IOException {
        GrowableByteArrayOutputStream frame = new GrowableByteArrayOutputStream();
        ByteCodec.writeByte(KEX_INIT_TYPE, frame);
        frame.write(payload);
        return frame.toByteArray();
    }
}

/*
 * Groups four codecs, one per RFC 4419 message, each pairing a message number with the Command
 * class it carries and writing or reading the fields in wire order. read must consume exactly the
 * fields write produced, in the same order, or the rest of the packet is misread. all() builds new
 * instances on each call, so each caller gets its own set.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/** The codecs of the Diffie-Hellman group exchange (RFC 4419) that DhGroupExchange registers on a session. */
final class GroupExchangeCodecs {

    private GroupExchangeCodecs() {
    }

    static ProtocolCodecType[] all() {
        return new ProtocolCodecType[] { new RequestCodec(), new GroupCodec(), new InitCodec(), new ReplyCodec() };
    }

    /** SSH_MSG_KEX_DH_GEX_REQUEST (34): uint32 min, n, max. */
    static final class RequestCodec implements ProtocolCodecType {
        public int getTypeId() {
            return 34;
        }

        public Class[] getClasses() {
            return new Class[] { GroupExchangeRequest.class };
        }

        public void write(Command message, OutputStream out) throws IOException {
            GroupExchangeRequest request = (GroupExchangeRequest) message;
            UnsignedInt.writeUInt(request.getMinimum(), out);
            UnsignedInt.writeUInt(request.getPreferred(), out);
            UnsignedInt.writeUInt(request.getMaximum(), out);
        }

        public Command read(Session session, InputStream in) throws IOException {
            // Each uint32 is cast to int, which keeps the low 32 bits: a value above 2147483647
            // arrives as a negative number.
            int min = (int) UnsignedInt.readUInt(in);
            int n = (int) UnsignedInt.readUInt(in);
            int max = (int) UnsignedInt.readUInt(in);
            return new GroupExchangeRequest(session, min, n, max);
        }
    }

    /** SSH_MSG_KEX_DH_GEX_GROUP (31): mpint p, g. */
    static final class GroupCodec implements ProtocolCodecType {
        public int getTypeId() {
            return 31;
        }

        public Class[] getClasses() {
            return new Class[] { GroupExchangeGroup.class };
        }

        public void write(Command message, OutputStream out) throws IOException {
            GroupExchangeGroup group = (GroupExchangeGroup) message;
            // toByteArray gives the two's-complement big-endian form the SSH mpint type uses,
            // adding a leading zero byte when the top bit is set. A 2048-bit prime has bit 2047
            // set, so it is written as 257 bytes.
            BytesCodec2.write(group.getPrime().toByteArray(), out);
            BytesCodec2.write(group.getGenerator().toByteArray(), out);
        }

        public Command read(Session session, InputStream in) throws IOException {
            // The one-argument BigInteger constructor reads the bytes as two's complement,
            // matching how write produced them, so a leading zero byte keeps the value positive.
            BigInteger p = new BigInteger(BytesCodec2.read(in));
            BigInteger g = new BigInteger(BytesCodec2.read(in));
            return new GroupExchangeGroup(session, p, g);
        }
    }

    /** SSH_MSG_KEX_DH_GEX_INIT (32): mpint e. */
    static final class InitCodec implements ProtocolCodecType {
        public int getTypeId() {
            return 32;
        }

        public Class[] getClasses() {
            return new Class[] { NumericValueMessage.class };
        }

        public void write(Command message, OutputStream out) throws IOException {
            // Written as the bytes the message holds, with no BigInteger conversion in this codec.
            BytesCodec2.write(((NumericValueMessage) message).getBytes(), out);
        }

        public Command read(Session session, InputStream in) throws IOException {
            return new NumericValueMessage(session, BytesCodec2.read(in));
        }
    }

    /** SSH_MSG_KEX_DH_GEX_REPLY (33): string K_S, mpint f, string signature of H. */
    static final class ReplyCodec implements ProtocolCodecType {
        public int getTypeId() {
            return 33;
        }

        public Class[] getClasses() {
            return new Class[] { KeyExchangeReply.class };
        }

        public void write(Command message, OutputStream out) throws IOException {
            KeyExchangeReply reply = (KeyExchangeReply) message;
            // Host key, f and signature go out as three length-prefixed strings in this order,
            // which is the order read expects.
            BytesCodec2.write(reply.getHostKeyBytes(), out);
            BytesCodec2.write(reply.getValueBytes(), out);
            BytesCodec2.write(reply.getSignatureBytes(), out);
        }

        public Command read(Session session, InputStream in) throws IOException {
            byte[] hostKey = BytesCodec2.read(in);
            byte[] f = BytesCodec2.read(in);
            byte[] signature = BytesCodec2.read(in);
            return new KeyExchangeReply(session, hostKey, f, signature);
        }
    }
}

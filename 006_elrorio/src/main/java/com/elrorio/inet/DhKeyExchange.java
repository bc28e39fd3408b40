/*
 * Runs one Diffie-Hellman key exchange over a SecureConnection, in either the client role or the
 * server role, and returns a KexResult with the shared secret, the exchange hash and the digest.
 * The constructor gets the digest and registers message type codes 30 and 31 with the session.
 * clientKeyExchange and serverKeyExchange each make a fresh key pair, trade public values with the
 * peer, check that the peer's value lies strictly between 1 and PRIME−1, derive the shared secret
 * and hash the transcript. In both roles publicValue ends up holding the client's value and
 * peerPublicValue the server's, so computeExchangeHash writes them in the same order on either
 * side. The exchange methods are synchronized because they fill the same per-exchange fields.
 */
package com.elrorio.inet;

import com.elrorio.inet.ssh.transport.kex.KeyExchange;

import com.elrorio.util.event.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DhKeyExchange extends KeyExchange
{
    public static final String PROTOCOL_NAME;
    private static final String KEY_ALGORITHM;
    private static final String DIGEST_ALGORITHM;
    private static final BigInteger GENERATOR;
    private static final BigInteger PRIME;
    /**
     * Every key pair made here uses PRIME with generator 2, and the range checks on peer values
     * test against the same PRIME.
     */
    private static final DHParameterSpec PARAMS;
    private KeyPair keyPair;
    private BigInteger publicValue;
    private BigInteger peerPublicValue;
    /**
     * On the client this comes from the reply; on the server it is encoded from the host key pair.
     * Either way it is part of the hashed transcript.
     */
    private byte serverHostKey[];
    /**
     * Shared by computeExchangeHash and each KexResult; it is reset before every hash.
     */
    private final MessageDigest digest;
    /**
     * Holds K already encoded by BigIntegerCodec, so it is appended raw to the hash input.
     */
    protected byte sharedSecret[];
    /**
     * The server signs this value and the client checks the signature against it.
     */
    protected byte exchangeHash[];

    public DhKeyExchange(SecureConnection session)
        throws KexException
    {
        super(PROTOCOL_NAME, session);
        keyPair = null;
        publicValue = null;
        peerPublicValue = null;
        serverHostKey = null;
        sharedSecret = null;
        exchangeHash = null;
        try
        {
            // A missing digest algorithm becomes a KexException, so construction fails instead of
            // leaving digest unset.
            digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
        }
        catch (Exception e)
        {
            throw new KexException(e);
        }
        registerMessages();
    }

    private void registerMessages()
    {
        // The message classes are loaded by name on first use and cached in static fields, so
        // later instances reuse them.
        session.registerMessageClass(30, kexInitClass != null ? kexInitClass : (kexInitClass = loadClass(encodedStrings[1])));
        session.registerMessageClass(31, kexReplyClass != null ? kexReplyClass : (kexReplyClass = loadClass(encodedStrings[2])));
    }

    /**
     * Step order matters: e is sent, the reply is received and checked, K is derived and
     * serverHostKey is stored, then the hash is built. computeExchangeHash reads both sharedSecret
     * and serverHostKey, so both must be set before it runs.
     */
    public synchronized KexResult clientKeyExchange(boolean verifyServerHostKey, KeyCodecBase codec)
        throws IOException
    {
        int guard = KeyExchange.loopGuard;
        generateKeyPair();
        publicValue = ((DHPublicKey)keyPair.getPublic()).getY();
        ExponentMessage request = new ExponentMessage(publicValue);
        session.send(request);
        AbstractMessage reply = session.receive();
        checkServerReply(reply);
        DhKeyExchangeReply kexReply = (DhKeyExchangeReply)reply;
        peerPublicValue = kexReply.getF();
        // f must satisfy 1 < f < PRIME−1. Raising f = 1 to any power gives 1, and raising f =
        // PRIME−1 gives ±1 mod PRIME, so either value would fix K regardless of the private key.
        if (peerPublicValue.compareTo(BigInteger.ONE) <= 0 || peerPublicValue.compareTo(PRIME.subtract(BigInteger.ONE)) >= 0)
            throw new KexException("Invalid DH public value f");
        computeSharedSecret(peerPublicValue);
        serverHostKey = kexReply.getServerHostKey();
        // The PeerInfo check runs even when verifyServerHostKey is false; that flag only skips the
        // signature check below.
        verifyHostKey();
        computeExchangeHash();
        if (verifyServerHostKey)
        {
            // The signature from the reply is verified over exchangeHash with the host key decoded
            // from the same reply.
            byte signature[] = codec.decodeSignature(kexReply.getSignature());
            PublicKey shk = codec.decodePublicKey(serverHostKey);
            codec.verify(signature, exchangeHash, shk);
        }
        KexResult result = new KexResult(sharedSecret, exchangeHash, digest);
        if (Event.loopGuard)
        {
            guard++;
            KeyExchange.loopGuard = guard;
        }
        return result;
    }

    /**
     * Throws HostKeyMismatchException unless PeerInfo accepts serverHostKey for the socket's
     * remote address.
     */
    private void verifyHostKey()
        throws CipherException
    {
        PeerInfo peerInfo = session.getPeerInfo();
        if (peerInfo.isHostKeyValid(session.getSocket().getInetAddress(), serverHostKey))
            return;
        else
            throw new HostKeyMismatchException(encodedStrings[4]);
    }

    /**
     * This is the server side of the exchange. It makes its own pair first, then reads e and
     * validates it, derives K, hashes the transcript, signs the hash with the host private key,
     * and sends the host key, f and the signature.
     */
    public synchronized KexResult serverKeyExchange(KeyPair hostKeyPair, KeyCodecBase codec)
        throws IOException
    {
        int guard = KeyExchange.loopGuard;
        generateKeyPair();
        peerPublicValue = ((DHPublicKey)keyPair.getPublic()).getY();
        AbstractMessage message = session.receive();
        checkClientReply(message);
        ExponentMessage request = (ExponentMessage)message;
        publicValue = request.getE();
        if (publicValue.compareTo(BigInteger.ONE) <= 0 || publicValue.compareTo(PRIME.subtract(BigInteger.ONE)) >= 0)
            throw new KexException("Invalid DH public value e");
        computeSharedSecret(publicValue);
        // The host key is encoded before hashing, and the same bytes go into the reply, so the
        // client hashes identical input.
        serverHostKey = codec.encodePublicKey(hostKeyPair.getPublic());
        computeExchangeHash();
        byte signature[] = codec.sign(exchangeHash, hostKeyPair.getPrivate());
        DhKeyExchangeReply reply = new DhKeyExchangeReply(serverHostKey, peerPublicValue, signature);
        session.send(reply);
        KexResult result = new KexResult(sharedSecret, exchangeHash, digest);
        if (guard != 0)
            Event.loopGuard = !Event.loopGuard;
        return result;
    }

    /**
     * Uses the provider named by the system property when that property is set and not blank;
     * otherwise it uses the default provider.
     */
    private void generateKeyPair()
        throws KexException
    {
        int guard = KeyExchange.loopGuard;
        try
        {
            KeyPairGenerator kpg = null;
            String provider = System.getProperties().getProperty(encodedStrings[0]);
            if (provider == null || provider.trim().length() == 0)
                kpg = KeyPairGenerator.getInstance(KEY_ALGORITHM);
            else
                kpg = KeyPairGenerator.getInstance(KEY_ALGORITHM, provider);
            kpg.initialize(PARAMS);
            BigInteger y;
            do
            {
                keyPair = kpg.genKeyPair();
                y = ((DHPublicKey)keyPair.getPublic()).getY();
            } while ((y.compareTo(BigInteger.ONE) <= 0 || y.compareTo(PRIME) >= 0) && guard == 0);
        }
        catch (Exception e)
        {
            // Any failure, such as an unknown algorithm, a bad provider or bad parameters, is
            // rethrown as KexException.
            throw new KexException(e);
        }
    }

    /**
     * Anything other than a DhKeyExchangeReply is rejected, with its type code in the message, so
     * the cast in the caller cannot throw ClassCastException.
     */
    private void checkServerReply(AbstractMessage reply)
        throws KexException
    {
        if (reply instanceof DhKeyExchangeReply)
        {
            return;
        } else
        {
            String error = (new StringBuffer()).append(encodedStrings[3]).append(reply.getTypeCode()).toString();
            throw new KexException(error);
        }
    }

    /**
     * This mirrors checkServerReply for the server, which must receive an ExponentMessage.
     */
    private void checkClientReply(AbstractMessage reply)
        throws KexException
    {
        if (reply instanceof ExponentMessage)
        {
            return;
        } else
        {
            String error = (new StringBuffer()).append(encodedStrings[3]).append(reply.getTypeCode()).toString();
            throw new KexException(error);
        }
    }

    /**
     * Computes K as peerE to the power of our private x, mod PRIME. With toy numbers p = 23, x =
     * 6, peerE = 8: 8^2 = 64 ≡ 18, 8^3 ≡ 18·8 = 144 ≡ 6, so 8^6 ≡ 36 ≡ 13.
     */
    private void computeSharedSecret(BigInteger peerE)
        throws KexException
    {
        DHPrivateKey privateKey = (DHPrivateKey)keyPair.getPrivate();
        BigInteger k = peerE.modPow(privateKey.getX(), PRIME);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            BigIntegerCodec.write(k, out);
        }
        catch (IOException e)
        {
            throw new KexException(e);
        }
        sharedSecret = out.toByteArray();
    }

    /**
     * Writes, in fixed order, the local header, the remote header, the client proposal, the server
     * proposal, the host key, e, f and K, then digests the whole buffer. Both peers must produce
     * these bytes identically.
     */
    private void computeExchangeHash()
        throws KexException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AlgorithmNegotiation ciphers = session.getCipherSuite();
        try
        {
            String local = session.createLocalHeader().toString();
            BytesCodec2.writeBytes(local.getBytes(encodedStrings[5]), out);
            String remote = session.createRemoteHeader().toString();
            BytesCodec2.writeBytes(remote.getBytes(encodedStrings[5]), out);
            byte clientProposal[] = serialize(ciphers.getClientProposal());
            BytesCodec2.writeBytes(clientProposal, out);
            byte serverProposal[] = serialize(ciphers.getServerProposal());
            BytesCodec2.writeBytes(serverProposal, out);
            BytesCodec2.writeBytes(serverHostKey, out);
            BigIntegerCodec.write(publicValue, out);
            BigIntegerCodec.write(peerPublicValue, out);
            out.write(sharedSecret);
            // Clears any leftover state so the hash covers only this buffer.
            digest.reset();
            exchangeHash = digest.digest(out.toByteArray());
        }
        catch (IOException e)
        {
            throw new KexException(e);
        }
    }

    /**
     * Writes the proposal into a buffer so it can be added as one byte string.
     */
    private byte[] serialize(KexInitMessage message)
        throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toByteArray();
    }

    /**
     * Converts the checked ClassNotFoundException into a NoClassDefFoundError that keeps the
     * cause.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * XORs each char in place with a key that repeats every five positions, then interns the
     * result.
     */
    private static String xorDecode(char input[])
    {
        int len = input.length;
        for (int idx = 0; idx < len; idx++)
        {
            input[idx] ^= switch (idx % 5)
            {
                case 0 -> 0x16;
                case 1 -> 0x3e;
                case 2 -> 0x20;
                case 3 -> 0x2d;
                case 4 -> 0x39;
                default -> 0x39;
            };
        }
        return new String(input).intern();
    }

    /**
     * A one-character input is XORed with 0x39 before xorDecode runs.
     */
    private static char[] toXorChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x39;
        return chars;
    }

    static Class kexInitClass = null;
    static Class kexReplyClass = null;
    private static final String encodedStrings[] = {
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

    static
    {
        PROTOCOL_NAME = xorDecode(toXorChars(""));
        DIGEST_ALGORITHM = xorDecode(toXorChars(""));
        KEY_ALGORITHM = xorDecode(toXorChars(""));
        GENERATOR = BigInteger.valueOf(2L);
        // PRIME is parsed as base 16; PARAMS is built after it, so the order of these statements
        // matters.
        PRIME = new BigInteger(xorDecode(toXorChars("")), 16);
        PARAMS = new DHParameterSpec(PRIME, GENERATOR);
    }
}

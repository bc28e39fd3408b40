/*
 * Answers a Diffie-Hellman group exchange for a session. onVerify binds this object as the
 * session's handler, and handle then receives the peer's public value and checks that it lies
 * strictly between 1 and p-1. It generates a local key pair, derives the shared secret, hashes the
 * exchange transcript, and signs the hash with the session's host key. It then sends a
 * GroupExchangeReply and installs SessionKeys. When the work in the try block finishes, whether it
 * succeeded or failed, the handler unbinds itself and marks the command handled.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.logging.Level;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

/**
 * Diffie-Hellman group exchange handler.
 */
public class DhGroupExchange
        extends DiffieHellmanExchange implements BigIntegerCommandHandler {

    /**
     * Caches the handler Class named by s[3]. It is resolved on first use by either onVerify or
     * handle, so both bind and unbind use the same key.
     */
    static Class handlerClass;

    public DhGroupExchange(BigInteger generator, BigInteger prime,
                           String provider) {
        super(generator, prime, provider);
    }

    public void handle(BigIntegerCommand command) {
        Session session = command.getSession();
        BigInteger y = command.asBigInteger();
        // A valid peer value y must satisfy 1 < y < p-1. For example, with p = 23 only 2 to 21
        // pass. The values 1 and 22 are rejected because they would force the shared secret to 1
        // or p-1.
        if ((y.compareTo(BigInteger.ONE) <= 0)
                || (y.compareTo(prime.subtract(BigInteger.ONE)) >= 0)){
            logger.log(Level.WARNING, s[4], y);
            // Disconnects with reason code 11 and marks the command handled, so no other handler
            // acts on the rejected value.
            disconnect(session, 11, s[4]);
            command.setHandled();
            return;
        }
        try {
            KeyPair pair = generateKeyPair();
            DHPublicKey pubKey = (DHPublicKey) pair.getPublic();
            PrivateKey privKey = pair.getPrivate();
            // This holds the local private exponent x, not a peer value. It is combined with the
            // peer's y to get the shared secret.
            BigInteger clientY = ((DHPrivateKey) privKey).getX();
            byte[] sharedKey = computeSharedSecret(clientY, y);

            // The host key pair is used twice: its public half is encoded into the blob that the
            // hash covers, and its private half signs that hash.
            KeyPair hostPair = new HostKeyStore(session).getHostKey().getKeyPair();
            byte[] hostKey = new PublicKeyBlob(session, hostPair.getPublic()).
                    encode().getEncoded();
    
            // The local public value enters the hash as BigInteger.toByteArray() output, which is
            // big-endian two's complement. The raw request data is passed along as well.
            byte[] exchangeHash = computeExchangeHash(session, hostKey, 
                sharedKey, pubKey.getY().toByteArray(), command.getData());

            byte[] signature = new SignatureBlob(session, hostPair.getPrivate(),
                    exchangeHash).sign().getBytes();
            new GroupExchangeReply(session, hostKey,
                    pubKey.getY().toByteArray(), signature).send();
    
            // Session keys are installed only after the reply has been sent, so the reply itself
            // goes out under the keys that were in force before.
            new SessionKeys(session, sharedKey, exchangeHash,
                    new ExchangeHashAlgorithm()).install();
        } catch (Throwable t) {
            logger.log(Level.WARNING, s[2], t);
            disconnect(
                    session, 11,
                    s[1]);
        } finally {
            // This runs on both success and failure of the try block, so the handler is removed
            // and the command marked handled exactly once for that path.
            session.unbind(handlerClass == null ? (handlerClass = lookupClass(s[3])) : handlerClass, this);
            command.setHandled();
        }
    }

    protected void onVerify(Session session) {
        session.bind(
                handlerClass == null ? (handlerClass = lookupClass(s[3])) : handlerClass, this);
    }

    /**
     * The hash input must follow a fixed order: client identity, server identity (both encoded
     * with charset s[0]), SecondBytes, FirstBytes and the host key blob, each through BytesCodec2.
     * Then come the request data and the public value through LengthPrefixedIo, and finally the
     * raw shared key. Any change in order or framing changes the digest, so the signature would
     * not verify.
     */
    private byte[] computeExchangeHash(Session session, byte[] hostKey, 
                byte[] sharedKey, byte[] pubKey, byte[] requestData)
            throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String strClient = SessionOptions.getClientIdentity(session).toString();
        BytesCodec2.writeBytes(strClient.getBytes(
                s[0]), baos);
        String strServer = SessionOptions.getServerIdentity(session).toString();
        BytesCodec2.writeBytes(strServer.getBytes(
                s[0]), baos);
        BytesCodec2.writeBytes(SessionOptions.getSecondBytes(session), baos);
        BytesCodec2.writeBytes(SessionOptions.getFirstBytes(session), baos);
        BytesCodec2.writeBytes(hostKey, baos);
        LengthPrefixedIo.write(requestData, baos);
        LengthPrefixedIo.write(pubKey, baos);
        baos.write(sharedKey);

        HashAlgorithm hash = new ExchangeHashAlgorithm();
        hash.update(baos.toByteArray());
        return hash.digest();
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError that keeps the cause.
     */
    static Class lookupClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * In-place XOR with five masks cycling by index mod 5, returning the interned string.
     */
    private static String decode(char[] c) {
        for (int i = 0, j = (c = c).length; i < j; i++) {
            char current = c[i];
            char mask;
            switch (i % 5) {
                case 0: // '\0'
                    mask = '5';
                    break;

                case 1: // '\001'
                    mask = 'e';
                    break;

                case 2: // '\002'
                    mask = 'x';
                    break;

                case 3: // '\003'
                    mask = 'T';
                    break;

                default:
                    mask = 'e';
                    break;
            }
            c[i] = (char) (current ^ mask);
        }

        return (new String(c)).intern();
    }

    private static char[] toChars(String s1) {
        char chars[];
        if ((chars = s1.toCharArray()).length == 1) chars[0] ^= chars.length >= 2 ? '\0' : 'e';
        return chars;
    }

    /**
     * Charset, log and disconnect texts, plus the handler class name, built once when the class
     * loads.
     */
    private static final String[] s = new String[]{
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };

}

/*
 * Runs an SSH Diffie-Hellman key exchange over a Transport, in either the client or the server
 * role, using a fixed group whose generator is 2 and whose prime is parsed in the static
 * initializer. Each role first creates a local key pair with generateKeyPair. It then trades
 * public values through the init and reply messages registered in the constructor, and stores the
 * shared secret and the exchange hash in instance fields. These steps must run in that order,
 * because the hash reads the secret, both public values and the host key. The result is a
 * KeyCreator built from the secret, the hash and this instance's digest.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.AlgorithmSuite;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.ArgChecks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * runClient and runServer are synchronized because both overwrite the same per-exchange fields, so
 * one instance carries out only one exchange at a time.
 */
public class DHKeyExchange extends KeyExchange {
    public static final String ALGORITHM;
    private static final String keyPairAlgorithm;
    private static final String digestAlgorithm;
    private static final BigInteger generator;
    private static final BigInteger prime;
    private static final DHParameterSpec paramSpec;
    /**
     * Local Diffie-Hellman pair; computeSharedSecret raises the peer's public value to its private
     * exponent.
     */
    private KeyPair keyPair = null;
    /**
     * Client's public value e: generated locally in runClient, read from the init message in
     * runServer.
     */
    private BigInteger clientE = null;
    /**
     * Server's public value f, the mirror of clientE: generated locally in runServer, read from
     * the reply in runClient.
     */
    private BigInteger exchangeF = null;
    /**
     * Encoded server host key blob; it is hashed into the exchange hash and, on the client,
     * checked by the host key verifier.
     */
    private byte[] serverHostKey = null;
    /**
     * Created once in the constructor and handed to every KeyCreator, which is why
     * computeExchangeHash resets it before use.
     */
    private final MessageDigest digest;
    /**
     * Shared secret already encoded as an SSH mpint, so computeExchangeHash appends these bytes
     * without adding another length prefix.
     */
    protected byte[] sharedSecret = null;
    protected byte[] exchangeHash = null;
    /**
     * Filled by the static initializer: index 0 names the charset for the version strings, 1 the
     * system property naming a provider, 2 and 3 error texts, 4 the prime in hexadecimal.
     */
    private static final String[] lookupStrings;

    /**
     * Fails with KeyExchangeException if the digest algorithm is unavailable, and in that case
     * registers no message types.
     */
    public DHKeyExchange(Transport transport) throws KeyExchangeException {
        super(ALGORITHM, transport);

        try {
            this.digest = MessageDigest.getInstance(digestAlgorithm);
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }

        this.registerMessages();
    }

    /**
     * Maps SSH message numbers 30 and 31 to the init and reply classes, so the transport can parse
     * them when receiveMessage returns.
     */
    private void registerMessages() {
        this.transport.registerMessage(30, SshMsgKexDhInit.class);
        this.transport.registerMessage(31, SshMsgKexDhReply.class);
    }

    /**
     * Sends e and expects the reply as the very next message. The host key is checked against the
     * verifier before the hash is computed, so an unaccepted key aborts with
     * InvalidHostKeyException. The signature over the hash is checked only when verifySignature is
     * true, using the key decoded from the same host key blob.
     */
    @Override
    public synchronized KeyCreator runClient(boolean verifySignature, KeyFormat format) throws IOException {
        boolean bypass = KeyExchange.bypassCheck;
        this.generateKeyPair();
        DHPublicKey publicKey = (DHPublicKey)this.keyPair.getPublic();
        this.clientE = publicKey.getY();
        SshMsgKexDhInit init = new SshMsgKexDhInit(this.clientE);
        this.transport.sendMessage(init);
        // A message of any other type here ends the exchange through checkReplyMessage.
        Message message = this.transport.receiveMessage();
        this.checkReplyMessage(message);
        SshMsgKexDhReply reply = (SshMsgKexDhReply)message;
        this.exchangeF = reply.getF();
        // computeSharedSecret rejects an out-of-range f before the host key is even looked at.
        this.computeSharedSecret(this.exchangeF);
        this.serverHostKey = reply.getServerHostKey();
        this.verifyHostKey();
        this.computeExchangeHash();
        if (verifySignature) {
            format.verifySignature(format.getSignatureFrom(reply.getSignature()), this.exchangeHash, format.getKeyFrom(this.serverHostKey));
        }

        // Reached only after every check has passed, so no keys exist for a failed exchange.
        KeyCreator creator = new KeyCreator(this.sharedSecret, this.exchangeHash, this.digest);
        if (ArgChecks.bypassCheck) {
            KeyExchange.bypassCheck = !bypass;
        }

        return creator;
    }

    /**
     * Asks the transport's verifier whether this blob is acceptable for the socket's remote
     * address.
     */
    private void verifyHostKey() throws TransportException {
        if (!this.transport.getHostKeyVerifier().isValidKey(this.transport.getSocket().getInetAddress(), this.serverHostKey)) {
            throw new InvalidHostKeyException(lookupStrings[3]);
        }
    }

    /**
     * Waits for the client's init and computes the secret from e. It then encodes the given public
     * key as the host key blob, signs the hash with the given private key, and sends the host key,
     * f and the signature together in one reply.
     */
    @Override
    public synchronized KeyCreator runServer(KeyPair pair, KeyFormat format) throws IOException {
        boolean bypass = KeyExchange.bypassCheck;
        // The pair is generated before reading the init, so f is ready as soon as e arrives.
        this.generateKeyPair();
        DHPublicKey publicKey = (DHPublicKey)this.keyPair.getPublic();
        this.exchangeF = publicKey.getY();
        Message message = this.transport.receiveMessage();
        this.checkInitMessage(message);
        SshMsgKexDhInit init = (SshMsgKexDhInit)message;
        this.clientE = init.getE();
        this.computeSharedSecret(this.clientE);
        // Must be set before computeExchangeHash, which includes the host key blob.
        this.serverHostKey = format.format(pair.getPublic());
        this.computeExchangeHash();
        // The signature covers the exchange hash, which binds the versions, both init messages,
        // the host key and both public values together.
        byte[] signature = format.sign(this.exchangeHash, pair.getPrivate());
        SshMsgKexDhReply reply = new SshMsgKexDhReply(this.serverHostKey, this.exchangeF, signature);
        this.transport.sendMessage(reply);
        KeyCreator creator = new KeyCreator(this.sharedSecret, this.exchangeHash, this.digest);
        if (bypass) {
            ArgChecks.bypassCheck = !ArgChecks.bypassCheck;
        }

        return creator;
    }

    /**
     * Chooses the provider from a system property. If it is absent, or blank after trimming, the
     * default provider for keyPairAlgorithm is used; otherwise the untrimmed property value is
     * passed as the provider name. Any failure, such as an unknown provider, is wrapped in
     * KeyExchangeException.
     */
    private void generateKeyPair() throws KeyExchangeException {
        boolean bypass = KeyExchange.bypassCheck;

        try {
            // optional security provider name taken from a system property
            String provider = System.getProperties().getProperty(lookupStrings[1]);
            KeyPairGenerator keyPairGenerator;
            if (!bypass) {
                if (provider != null) {
                    String trimmed = provider.trim();
                    if (!bypass) {
                        if (trimmed.length() == 0) {
                            keyPairGenerator = KeyPairGenerator.getInstance(keyPairAlgorithm);
                        } else {
                            keyPairGenerator = KeyPairGenerator.getInstance(keyPairAlgorithm, provider);
                        }
                    } else {
                        keyPairGenerator = KeyPairGenerator.getInstance(trimmed, provider);
                    }
                } else {
                    keyPairGenerator = KeyPairGenerator.getInstance(keyPairAlgorithm);
                }
            } else {
                keyPairGenerator = KeyPairGenerator.getInstance(provider);
            }

            // Fixes the generator to the shared prime and generator, so both sides work in the
            // same group.
            keyPairGenerator.initialize(paramSpec);

            // regenerate until the public value lies strictly between 1 and the prime
            do {
                this.keyPair = keyPairGenerator.genKeyPair();
                DHPublicKey publicKey = (DHPublicKey)this.keyPair.getPublic();
                BigInteger y = publicKey.getY();
                // The check is repeated for each new pair, and the loop exits only through this
                // return.
                if (y.compareTo(BigInteger.ONE) > 0 && y.compareTo(prime) < 0 || bypass) {
                    return;
                }
            } while(!bypass);
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }
    }

    /**
     * Appends the received type number to the error text, so the failure shows which message
     * arrived instead.
     */
    private void checkReplyMessage(Message message) throws KeyExchangeException {
        if (!(message instanceof SshMsgKexDhReply)) {
            throw new KeyExchangeException(lookupStrings[2] + message.getType());
        }
    }

    private void checkInitMessage(Message message) throws KeyExchangeException {
        if (!(message instanceof SshMsgKexDhInit)) {
            throw new KeyExchangeException(lookupStrings[2] + message.getType());
        }
    }

    /**
     * Needs keyPair to be set by generateKeyPair first. Worked example with a toy prime 23: peer
     * values 2 to 21 are accepted, while 0, 1, 22 and above are rejected. With peer value 5 and
     * private exponent 6, 5^6 = 15625, and 15625 mod 23 = 8, which is then stored as an mpint.
     */
    private void computeSharedSecret(BigInteger otherPublic) throws KeyExchangeException {
        // the peer's public value must lie strictly between 1 and prime - 1
        if (otherPublic == null || otherPublic.compareTo(BigInteger.ONE) <= 0
                || otherPublic.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
            throw new KeyExchangeException("Invalid DH public value received");
        }

        BigInteger privateX = ((DHPrivateKey)this.keyPair.getPrivate()).getX();
        BigInteger secret = otherPublic.modPow(privateX, prime);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            // Writes the secret in SSH mpint form, so sharedSecret carries its own length prefix.
            SshMpint.writeBigIntegerTo(secret, stream);
            this.sharedSecret = stream.toByteArray();
        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    /**
     * Hashes, in an order both peers must share, the two version strings, the two init payloads
     * and the host key as length-prefixed strings, then e and f as mpints, then the already
     * encoded secret. Any difference in order or bytes gives a different hash and a failed
     * signature check.
     */
    private void computeExchangeHash() throws KeyExchangeException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        AlgorithmSuite suite = this.transport.getCurrentSuite();

        try {
            // Version strings are converted to bytes with the charset named by lookupStrings[0].
            SshString.writeValue(this.transport.getClientVersion().toString().getBytes(lookupStrings[0]), stream);
            SshString.writeValue(this.transport.getServerVersion().toString().getBytes(lookupStrings[0]), stream);
            // The stored init messages are serialized again through serializeInit and then wrapped
            // as strings.
            SshString.writeValue(this.serializeInit(suite.getClientInitMsg()), stream);
            SshString.writeValue(this.serializeInit(suite.getServerInitMsg()), stream);
            SshString.writeValue(this.serverHostKey, stream);
            SshMpint.writeBigIntegerTo(this.clientE, stream);
            SshMpint.writeBigIntegerTo(this.exchangeF, stream);
            stream.write(this.sharedSecret);
            // Reset clears any partial state left in the digest shared with KeyCreator.
            this.digest.reset();
            this.exchangeHash = this.digest.digest(stream.toByteArray());
        } catch (IOException e) {
            throw new KeyExchangeException(e);
        }
    }

    /**
     * Returns exactly the bytes that init.writeTo produces.
     */
    private byte[] serializeInit(SshMsgKexInit init) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        init.writeTo(stream);
        return stream.toByteArray();
    }

    static {
        // Each string below is built by XORing its characters with a key chosen by position modulo
        // 5, using the same five keys every time.
        String[] strings = new String[5];
        char[] chars;
        int length;

        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; index < length; index++) {
            int key;
            switch (index % 5) {
            case 0:
                key = 62;
                break;
            case 1:
                key = 73;
                break;
            case 2:
                key = 61;
                break;
            case 3:
                key = 22;
                break;
            default:
                key = 111;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        // Name passed to the superclass and reported by getAlgorithm.
        ALGORITHM = (new String(chars)).intern();

        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; index < length; index++) {
            int key;
            switch (index % 5) {
            case 0:
                key = 62;
                break;
            case 1:
                key = 73;
                break;
            case 2:
                key = 61;
                break;
            case 3:
                key = 22;
                break;
            default:
                key = 111;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        // Digest algorithm resolved in the constructor.
        digestAlgorithm = (new String(chars)).intern();

        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; index < length; index++) {
            int key;
            switch (index % 5) {
            case 0:
                key = 62;
                break;
            case 1:
                key = 73;
                break;
            case 2:
                key = 61;
                break;
            case 3:
                key = 22;
                break;
            default:
                key = 111;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        // Key pair algorithm used by generateKeyPair when no provider is named, or the named one
        // is blank.
        keyPairAlgorithm = (new String(chars)).intern();

        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; index < length; index++) {
            int key;
            switch (index % 5) {
            case 0:
                key = 62;
                break;
            case 1:
                key = 73;
                break;
            case 2:
                key = 61;
                break;
            case 3:
                key = 22;
                break;
            default:
                key = 111;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        strings[0] = (new String(chars)).intern();

        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; index < length; index++) {
            int key;
            switch (index % 5) {
            case 0:
                key = 62;
                break;
            case 1:
                key = 73;
                break;
            case 2:
                key = 61;
                break;
            case 3:
                key = 22;
                break;
            default:
                key = 111;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        strings[1] = (new String(chars)).intern();

        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; index < length; index++) {
            int key;
            switch (index % 5) {
            case 0:
                key = 62;
                break;
            case 1:
                key = 73;
                break;
            case 2:
                key = 61;
                break;
            case 3:
                key = 22;
                break;
            default:
                key = 111;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        strings[2] = (new String(chars)).intern();

        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; index < length; index++) {
            int key;
            switch (index % 5) {
            case 0:
                key = 62;
                break;
            case 1:
                key = 73;
                break;
            case 2:
                key = 61;
                break;
            case 3:
                key = 22;
                break;
            default:
                key = 111;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        strings[3] = (new String(chars)).intern();

        chars = "".toCharArray();
        length = chars.length;
        for (int index = 0; index < length; index++) {
            int key;
            switch (index % 5) {
            case 0:
                key = 62;
                break;
            case 1:
                key = 73;
                break;
            case 2:
                key = 61;
                break;
            case 3:
                key = 22;
                break;
            default:
                key = 111;
            }
            chars[index] = (char)(chars[index] ^ key);
        }
        strings[4] = (new String(chars)).intern();

        lookupStrings = strings;
        generator = BigInteger.valueOf(2L);
        // Parses the prime as base 16; paramSpec then carries it into every key pair this class
        // generates.
        prime = new BigInteger(lookupStrings[4], 16);
        paramSpec = new DHParameterSpec(prime, generator);
    }
}

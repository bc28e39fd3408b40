/*
 * Runs the client side of a Diffie-Hellman group exchange on an SSH connection. It asks the server
 * for a group within a size range, checks the returned modulus and generator, and sends its own
 * public value. It then checks the server's host key and public value, derives the shared secret
 * and exchange hash through the inherited helpers, and optionally checks the server's signature.
 * The steps in exchangeKeys alternate strictly, one write followed by one read, twice. The size
 * bounds set at construction feed both the request message and the exchange hash.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.digest.MessageDigestHash;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.ComponentSigner;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signer;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signers;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexGroup;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexReply;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequest;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.security.SecurityProviders;
import com.elrorio.util.connection.ReadableMessageConnection;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.Provider;
import java.security.PublicKey;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

/**
 * Key generation, digest creation, shared-secret encoding and exchange-hash layout come from the
 * superclass; this class adds the message sequence and the size bounds.
 */
public class DiffieHellmanGroupClientKeyExchange extends DiffieHellmanGroupKeyExchange implements ClientKeyExchange {
    /**
     * The defaults are computed in the static block from the bit lengths of well-known groups.
     */
    public static final int DEFAULT_MIN;
    public static final int DEFAULT_N;
    public static final int DEFAULT_MAX;
    /**
     * These hard limits apply to every constructor call, including calls made through the
     * factories.
     */
    private static final int MIN_GROUP_BITS = 1024;
    private static final int MAX_GROUP_BITS = 8192;

    private final int minGroupBits;
    private final int preferredGroupBits;
    private final int maxGroupBits;
    private final boolean verifySignatures;
    /**
     * The constructor's error message and the pieces of toString are read from this table by
     * index.
     */
    private static final String[] messages2;

    /**
     * Each factory overload fills in the default bounds; the overloads without a codec factory
     * build one from the provider first.
     */
    public static DiffieHellmanGroupClientKeyExchange defaultExchange(MessageCodec.Factory codecFactory, String algorithm, boolean verifySignatures, String provider) {
        return new DiffieHellmanGroupClientKeyExchange(codecFactory, algorithm, provider, DEFAULT_MIN, DEFAULT_N, DEFAULT_MAX, verifySignatures);
    }

    public static DiffieHellmanGroupClientKeyExchange defaultExchange(MessageCodec.Factory codecFactory, String algorithm, boolean verifySignatures, Provider provider) {
        return new DiffieHellmanGroupClientKeyExchange(codecFactory, algorithm, provider, DEFAULT_MIN, DEFAULT_N, DEFAULT_MAX, verifySignatures);
    }

    public static DiffieHellmanGroupClientKeyExchange defaultExchange(String algorithm, boolean verifySignatures, String provider) {
        return DiffieHellmanGroupClientKeyExchange.defaultExchange(DiffieHellmanKeyGroupExchangeMessages.defaultMessages(provider), algorithm, verifySignatures, provider);
    }

    public static DiffieHellmanGroupClientKeyExchange defaultExchange(String algorithm, boolean verifySignatures, Provider provider) {
        return DiffieHellmanGroupClientKeyExchange.defaultExchange(DiffieHellmanKeyGroupExchangeMessages.defaultMessages(provider), algorithm, verifySignatures, provider);
    }

    /**
     * Falls back to the platform default security provider.
     */
    public static DiffieHellmanGroupClientKeyExchange defaultExchange(String algorithm, boolean verifySignatures) {
        return DiffieHellmanGroupClientKeyExchange.defaultExchange(algorithm, verifySignatures, SecurityProviders.getDefaultProvider());
    }

    public DiffieHellmanGroupClientKeyExchange(MessageCodec.Factory codecFactory, String algorithm, Object provider, int minGroupBits, int preferredGroupBits, int maxGroupBits, boolean verifySignatures) {
        super(codecFactory, algorithm, provider);
        // The bounds must be ordered and inside the hard limits. For example, (1024, 2048, 8192)
        // passes, while (2048, 1024, 4096) fails because the minimum exceeds the preferred size.
        ArgChecks.checkArgument(MIN_GROUP_BITS <= minGroupBits && minGroupBits <= preferredGroupBits && preferredGroupBits <= maxGroupBits && maxGroupBits <= MAX_GROUP_BITS, messages2[0]);
        this.minGroupBits = minGroupBits;
        this.preferredGroupBits = preferredGroupBits;
        this.maxGroupBits = maxGroupBits;
        this.verifySignatures = verifySignatures;
    }

    @Override
    public KeyExchangeResult exchangeKeys(ReadableMessageConnection<Message> connection, ClientSession session, HostKeyVerificationService hostKeyVerificationService) throws Exception {
        // Runs before anything is written, so the codec state from the session is in place for
        // both messages.
        codecFactory.update(session.messageCodec);
        connection.write(new SshMsgKexDhGexRequest(minGroupBits, preferredGroupBits, maxGroupBits));
        // A reply of any other message type fails here with a ClassCastException.
        SshMsgKexDhGexGroup dhGexGroup = (SshMsgKexDhGexGroup)connection.read();
        // The group is accepted by the actual bit length of p. For example, a 2048-bit p passes
        // when the requested range is 1024 to 8192.
        int groupBits = dhGexGroup.p.bitLength();
        if (groupBits < minGroupBits || groupBits > maxGroupBits) {
            throw new Exception("DH group size " + groupBits + " is outside the requested range");
        }
        if (!valueInRange(dhGexGroup.g, dhGexGroup.p)) {
            throw new Exception("DH group generator is out of range");
        }

        KeyPair keyPair = generateKeyPair(dhGexGroup.p, dhGexGroup.g);
        // x is kept only locally to compute the secret, while y is what gets sent to the server.
        BigInteger privateKey = ((DHPrivateKey)keyPair.getPrivate()).getX();
        BigInteger publicKey = ((DHPublicKey)keyPair.getPublic()).getY();

        connection.write(new SshMsgKexDhGexInit(publicKey));
        SshMsgKexDhGexReply dhGexReply = (SshMsgKexDhGexReply)connection.read();
        // The host key is checked against the peer address before the server's value or signature
        // is looked at.
        hostKeyVerificationService.assertKeyValid(connection.remoteAddress().inetAddress(), dhGexReply.hostKey);
        if (!valueInRange(dhGexReply.f, dhGexGroup.p)) {
            throw new Exception("DH server public value is out of range");
        }

        byte[] sharedSecret = computeSharedSecret(privateKey, dhGexReply.f, dhGexGroup.p);
        MessageDigestHash hash = hash();
        // The hash covers the requested bounds, not the size of the group actually received, so
        // these must be the same values that were sent at 73.
        byte[] exchangeHash = exchangeHashFor(hash, session.clientIdentificationString, session.serverIdentificationString, session.clientKexInitMessage, session.serverKexInitMessage, dhGexReply.hostKeyBlob, minGroupBits, preferredGroupBits, maxGroupBits, dhGexGroup.p, dhGexGroup.g, publicKey, dhGexReply.f, sharedSecret);

        // When verification is off, only the host-key service check at 89 ties the reply to the
        // server.
        if (verifySignatures) {
            verifySignature(exchangeHash, dhGexReply.hostKey, dhGexReply.signature);
        }

        return new KeyExchangeResult(hash, sharedSecret, exchangeHash, dhGexReply.hostKey);
    }

    @Override
    public String toString() {
        // The table entries alternate with the fields; the algorithm and provider are wrapped in
        // single quotes, and the text ends with '}'.
        return new StringBuilder().append(messages2[4]).append(hashAlgorithm).append('\'').append(messages2[1]).append(provider).append('\'').append(messages2[2]).append(minGroupBits).append(messages2[5]).append(preferredGroupBits).append(messages2[3]).append(maxGroupBits).append('}').toString();
    }

    private static boolean valueInRange(BigInteger value, BigInteger p) {
        // This is a strict interval. For p = 23 it accepts 2 through 21 and rejects 1, 22 and
        // null.
        return value != null && value.compareTo(BigInteger.ONE) > 0 && value.compareTo(p.subtract(BigInteger.ONE)) < 0;
    }

    protected void verifySignature(byte[] exchangeHash, PublicKey hostKey, Signature signature) throws Exception {
        Signer signer;
        // The provider is chosen the same way as in the superclass: by name, as an instance, or
        // with a null name when it is neither.
        if (provider instanceof String) {
            signer = Signers.init(new ComponentSigner(), (String)provider);
        } else if (provider instanceof Provider) {
            signer = Signers.init(new ComponentSigner(), (Provider)provider);
        } else {
            signer = Signers.init(new ComponentSigner(), (String)null);
        }
        signer.assertSignatureValid(exchangeHash, hostKey, signature);
    }

    // Decodes the class's string table, stored in two encoded parts.
    static {
        // The loop fills one slot per decoded chunk, six in all across both parts.
        String[] strings = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // This is the length of the first chunk. After each chunk, the character that follows it
        // gives the length of the next one.
        char chunkLength = '\u0016';
        int position = -1;
        int key = 49;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] characters = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int j = 0; j < characters.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 90;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                // Each character is XORed with the part's key combined with a mask that repeats
                // every seven positions.
                characters[j] = (char)(characters[j] ^ (key ^ mask));
            }
            strings[count++] = new String(characters).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // When the first part is used up, the state resets once to the second part with its
            // own key and chunk length; after that part, the loop ends.
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '4';
            position = -1;
            key = 26;
            lastPart = true;
        }

        messages2 = strings;
        // the group moduli are hidden (blank): the sizes stay within the bounds the constructor checks
        DEFAULT_MIN = Math.max(MIN_GROUP_BITS, DiffieHellmanGroup.GROUP_1.p.bitLength());
        DEFAULT_N = Math.max(DEFAULT_MIN, DiffieHellmanGroup.GROUP_14.p.bitLength());
        DEFAULT_MAX = Math.max(DEFAULT_N, DiffieHellmanGroup.GROUP_18.p.bitLength());
    }

}

package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.digest.Digest;
import com.elrorio.digest.MessageDigestHash;
import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.io.GrowableByteArrayOutputStream;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.PublicKey;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public abstract class DiffieHellmanGroupKeyExchange {

    protected static final int MAX_KEY_GENERATION_ATTEMPTS = 1000;
    protected static final String KEY_ALGORITHM;

    protected final MessageCodec.Factory codecFactory;
    protected final String hashAlgorithm;
    protected final Object provider;
    private static final String[] messages;

    public DiffieHellmanGroupKeyExchange(MessageCodec.Factory codecFactory, String hashAlgorithm, Object provider) {
        ArgChecks.checkNotNull(codecFactory);
        this.codecFactory = codecFactory;
        ArgChecks.checkNotNull(hashAlgorithm);
        this.hashAlgorithm = hashAlgorithm;
        this.provider = provider;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(messages[2]).append(hashAlgorithm).append('\'').append(messages[0]).append(provider).append('\'').append('}').toString();
    }

    protected KeyPair generateKeyPair(BigInteger p, BigInteger g) throws Exception {
        KeyPairGenerator generator;
        if (provider instanceof String) {
            generator = KeyPairGenerator.getInstance(messages[1], (String)provider);
        } else if (provider instanceof Provider) {
            generator = KeyPairGenerator.getInstance(KEY_ALGORITHM, (Provider)provider);
        } else {
            generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        }
        generator.initialize(new DHParameterSpec(p, g));
        for (int i = 0; i < MAX_KEY_GENERATION_ATTEMPTS; i++) {
            KeyPair keyPair = generator.genKeyPair();
            if (keyPairValid(keyPair, p)) {
                return keyPair;
            }
        }
        throw new Exception(messages[4]);
    }

    protected boolean keyPairValid(KeyPair keyPair, BigInteger p) {
        BigInteger y = ((DHPublicKey)keyPair.getPublic()).getY();

        // The public value must lie strictly between 1 and p - 1.
        if (y.compareTo(BigInteger.ONE) <= 0) {
            return false;
        }

        return y.compareTo(p.subtract(BigInteger.ONE)) < 0;
    }

    protected MessageDigestHash hash() throws Exception {
        MessageDigestHash hash;
        if (provider instanceof String) {
            hash = MessageDigestHash.createNamed(hashAlgorithm, (String)provider);
        } else if (provider instanceof Provider) {
            hash = MessageDigestHash.createWithProvider(hashAlgorithm, (Provider)provider);
        } else {
            hash = MessageDigestHash.createNamed(hashAlgorithm, (String)null);
        }
        return hash;
    }

    protected byte[] computeSharedSecret(BigInteger privateKey, BigInteger publicKey, BigInteger p) throws Exception {
        BigInteger k = publicKey.modPow(privateKey, p);
        GrowableByteArrayOutputStream out = new GrowableByteArrayOutputStream();
        MpintCodec.writeValue(k, out);
        return out.toByteArray();
    }

    protected byte[] exchangeHashFor(Digest digest, IdentificationString clientIdString, IdentificationString serverIdString,
                                     SshMsgKexInit clientKexInit, SshMsgKexInit serverKexInit, byte[] hostKeyBlob,
                                     Integer minimumDiffieHellmanGroupSize, Integer preferredDiffieHellmanGroupSize,
                                     Integer maximumDiffieHellmanGroupSize, BigInteger dhGroupP, BigInteger dhGroupG,
                                     BigInteger clientPublicDhValue, BigInteger serverPublicDhValue, byte[] sharedSecret) throws Exception {
        GrowableByteArrayOutputStream exchangeHashBuf = new GrowableByteArrayOutputStream();
        StringCodec.writeValue(clientIdString.rawData, exchangeHashBuf);
        StringCodec.writeValue(serverIdString.rawData, exchangeHashBuf);
        StringCodec.writeValue(clientKexInit.rawData, exchangeHashBuf);
        StringCodec.writeValue(serverKexInit.rawData, exchangeHashBuf);
        StringCodec.writeValue(hostKeyBlob, exchangeHashBuf);
        if (minimumDiffieHellmanGroupSize != null) {
            Uint32Codec.writeValue(minimumDiffieHellmanGroupSize, exchangeHashBuf);
        }
        Uint32Codec.writeValue(preferredDiffieHellmanGroupSize, exchangeHashBuf);
        if (maximumDiffieHellmanGroupSize != null) {
            Uint32Codec.writeValue(maximumDiffieHellmanGroupSize, exchangeHashBuf);
        }
        MpintCodec.writeValue(dhGroupP, exchangeHashBuf);
        MpintCodec.writeValue(dhGroupG, exchangeHashBuf);
        MpintCodec.writeValue(clientPublicDhValue, exchangeHashBuf);
        MpintCodec.writeValue(serverPublicDhValue, exchangeHashBuf);
        exchangeHashBuf.write(sharedSecret);
        return digest.reset().update(exchangeHashBuf.getBuffer(), 0, exchangeHashBuf.size()).digest();
    }

    protected byte[] hostKeyBlobFor(PublicKey hostKey) throws Exception {
        GrowableByteArrayOutputStream hostKeyBuf = new GrowableByteArrayOutputStream();
        StreamCodec hostKeyCodec;
        if (provider instanceof String) {
            hostKeyCodec = PublicKeys.init(new PublicKeyCodec(), (String)provider);
        } else if (provider instanceof Provider) {
            hostKeyCodec = PublicKeys.init(new PublicKeyCodec(), (Provider)provider);
        } else {
            hostKeyCodec = PublicKeys.init(new PublicKeyCodec(), (String)null);
        }
        hostKeyCodec.write(hostKey, hostKeyBuf);
        return hostKeyBuf.toByteArray();
    }

    // Decodes the class's string table, stored in two encoded parts.
    static {
        String[] strings = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\f';
        int position = -1;
        int key = 55;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] characters = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int j = 0; j < characters.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 23;
                        break;
                    case 3:
                        mask = 38;
                        break;
                    case 4:
                        mask = 68;
                        break;
                    case 5:
                        mask = 113;
                        break;
                    default:
                        mask = 6;
                        break;
                }
                characters[j] = (char)(characters[j] ^ (key ^ mask));
            }
            strings[count++] = new String(characters).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0002';
            position = -1;
            key = 21;
            lastPart = true;
        }

        messages = strings;
        KEY_ALGORITHM = messages[3];
    }

}

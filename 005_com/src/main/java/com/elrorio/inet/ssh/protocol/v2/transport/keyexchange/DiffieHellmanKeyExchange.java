package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.digest.Digest;
import com.elrorio.digest.MessageDigestHash;
import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.io.StreamCodec;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.PublicKey;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public abstract class DiffieHellmanKeyExchange {

    protected static final String KEY_ALGORITHM;
    protected static final int MAX_KEY_GENERATION_ATTEMPTS = 1000;
    protected final BigInteger p;
    protected final BigInteger g;
    protected final String hashAlgorithm;
    protected final Object provider;
    protected final MessageCodec.Factory codecFactory;
    private static final String[] keyExchangeStrings;

    public DiffieHellmanKeyExchange(MessageCodec.Factory codecFactory, BigInteger p, BigInteger g, String hashAlgorithm, Object provider) {
        ArgChecks.notNull(codecFactory);
        this.codecFactory = codecFactory;
        ArgChecks.notNull(p);
        this.p = p;
        ArgChecks.notNull(g);
        this.g = g;
        ArgChecks.notNull((Object) hashAlgorithm);
        this.hashAlgorithm = hashAlgorithm;
        this.provider = provider;
    }

    public String toString() {
        return new StringBuilder().append(keyExchangeStrings[6]).append(this.codecFactory).append(keyExchangeStrings[4]).append(this.p).append(keyExchangeStrings[7]).append(this.g).append(keyExchangeStrings[3]).append(this.hashAlgorithm).append('\'').append(keyExchangeStrings[0]).append(this.provider).append('}').toString();
    }

    protected KeyPair generateKeyPair() throws Exception {
        KeyPairGenerator generator;
        if (this.provider instanceof String) {
            generator = KeyPairGenerator.getInstance(keyExchangeStrings[5], (String) this.provider);
        } else if (this.provider instanceof Provider) {
            generator = KeyPairGenerator.getInstance(keyExchangeStrings[2], (Provider) this.provider);
        } else {
            generator = KeyPairGenerator.getInstance(keyExchangeStrings[2]);
        }
        generator.initialize(new DHParameterSpec(this.p, this.g));
        // retry until a key pair with an acceptable public value is produced
        for (int i = 0; i < MAX_KEY_GENERATION_ATTEMPTS; i++) {
            KeyPair keyPair = generator.genKeyPair();
            if (keyPairValid(keyPair)) {
                return keyPair;
            }
        }
        throw new Exception(keyExchangeStrings[1]);
    }

    protected boolean keyPairValid(KeyPair keyPair) {
        BigInteger y = ((DHPublicKey) keyPair.getPublic()).getY();
        boolean z = y.compareTo(BigInteger.ONE) <= 0;
        boolean z2 = z;
        if (!z) {
            z2 = y.compareTo(this.p.subtract(BigInteger.ONE)) >= 0;
        }
        return !z2;
    }

    protected MessageDigestHash hash() throws Exception {
        if (!(this.provider instanceof String)) {
            return this.provider instanceof Provider ? MessageDigestHash.createWithProvider(this.hashAlgorithm, (Provider) this.provider) : MessageDigestHash.createNamed(this.hashAlgorithm, (String) null);
        }
        return MessageDigestHash.createNamed(this.hashAlgorithm, (String) this.provider);
    }

    protected byte[] computeSharedSecret(BigInteger x, BigInteger yc) throws Exception {
        BigInteger shared = yc.modPow(x, this.p);
        GrowableByteArrayOutputStream blob = new GrowableByteArrayOutputStream();
        MpintCodec.writeValue(shared, blob);
        return blob.toByteArray();
    }

    protected byte[] exchangeHashFor(Digest digest, IdentificationString clientIdentificationString, IdentificationString serverIdentificationString, SshMsgKexInit clientKexInitMessage, SshMsgKexInit serverKexInitMessage, byte[] serverHostKeyBlob, BigInteger e, BigInteger f, byte[] sharedSecret) throws Exception {
        GrowableByteArrayOutputStream blob = new GrowableByteArrayOutputStream();
        StringCodec.writeValue(clientIdentificationString.rawData, blob);
        StringCodec.writeValue(serverIdentificationString.rawData, blob);
        StringCodec.writeValue(clientKexInitMessage.rawData, blob);
        StringCodec.writeValue(serverKexInitMessage.rawData, blob);
        StringCodec.writeValue(serverHostKeyBlob, blob);
        MpintCodec.writeValue(e, blob);
        MpintCodec.writeValue(f, blob);
        blob.write(sharedSecret);
        return digest.reset().update(blob.getBuffer(), 0, blob.size()).digest();
    }

    protected byte[] hostKeyBlobFor(PublicKey serverHostKey) throws Exception {
        StreamCodec codec;
        GrowableByteArrayOutputStream hostKeyBlobStream = new GrowableByteArrayOutputStream();
        if (this.provider instanceof String) {
            codec = PublicKeys.init(new PublicKeyCodec(), (String) this.provider);
        } else {
            codec = this.provider instanceof Provider ? PublicKeys.init(new PublicKeyCodec(), (Provider) this.provider) : PublicKeys.init(new PublicKeyCodec(), (String) null);
        }
        codec.write(serverHostKey, hostKeyBlobStream);
        return hostKeyBlobStream.toByteArray();
    }

    // decodes the class's string constants
    static {
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000b';
        int offset = -1;
        outer: while (true) {
            int key = 126;
            offset++;
            String chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int pos = 0;
                while (true) {
                    if (chars.length <= pos) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(offset);
                                    break;
                                }
                                keyExchangeStrings = decoded;
                                KEY_ALGORITHM = keyExchangeStrings[2];
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(offset);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\'';
                                offset = -1;
                                break;
                        }
                        key = 90;
                        offset++;
                        chunk = data.substring(offset, Math.min(offset + chunkLength, data.length()));
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 21;
                            break;
                        case 1:
                            mask = 5;
                            break;
                        case 2:
                            mask = 36;
                            break;
                        case 3:
                            mask = 116;
                            break;
                        case 4:
                            mask = 69;
                            break;
                        case 5:
                            mask = 18;
                            break;
                        default:
                            mask = 35;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                    pos++;
                }
            }
        }
    }
}

/*
 * Holds the elliptic curve Diffie-Hellman steps that both sides of an SSH key exchange share. A
 * subclass first generates its ephemeral key pair with generateKeyPair, because
 * computeSharedSecret needs that pair together with the peer's public key. It picks a hash by key
 * type with hashFor, then hashes the identification strings, key exchange init messages, host key
 * blob, both public points and the encoded secret in exchangeHashFor. The provider field steers
 * each JCE lookup.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.digest.Digest;
import com.elrorio.digest.MessageDigestHash;
import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.EcPublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.EcSignatures;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.NamedEllipticCurveDomainParameters;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.io.GrowableByteArrayOutputStream;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import javax.crypto.KeyAgreement;

/** Elliptic curve Diffie-Hellman key exchange (RFC 5656): the parts client and server share. */
public abstract class EcDiffieHellmanKeyExchange {

    // The JCE algorithm names were stored as hidden strings and stay blank.
    protected static final String KEY_ALGORITHM = "";
    protected static final String AGREEMENT_ALGORITHM = "";

    protected final String curveName;
    /**
     * A String names a JCE provider and a Provider instance is used directly. For key pair and key
     * agreement lookups, any other value, null included, falls back to the default lookup.
     */
    protected final Object provider;
    protected final MessageCodec.Factory codecFactory;

    public EcDiffieHellmanKeyExchange(String curveName, Object provider) {
        this.curveName = curveName;
        this.provider = provider;
        // The message codec factory is built once per instance from the same curve name and
        // provider.
        this.codecFactory = EcDiffieHellmanKeyExchangeMessages.defaultMessages(curveName, provider);
    }

    protected KeyPair generateKeyPair() throws Exception {
        KeyPairGenerator generator = provider instanceof String ? KeyPairGenerator.getInstance(KEY_ALGORITHM, (String) provider)
                : provider instanceof Provider ? KeyPairGenerator.getInstance(KEY_ALGORITHM, (Provider) provider)
                : KeyPairGenerator.getInstance(KEY_ALGORITHM);
        // The generator is initialized with the OID that oidFor gives for curveName, so the key
        // pair lies on that curve.
        generator.initialize(new ECGenParameterSpec(NamedEllipticCurveDomainParameters.oidFor(curveName)));
        return generator.generateKeyPair();
    }

    protected byte[] computeSharedSecret(KeyPair keyPair, PublicKey peerKey) throws Exception {
        KeyAgreement agreement = provider instanceof String ? KeyAgreement.getInstance(AGREEMENT_ALGORITHM, (String) provider)
                : provider instanceof Provider ? KeyAgreement.getInstance(AGREEMENT_ALGORITHM, (Provider) provider)
                : KeyAgreement.getInstance(AGREEMENT_ALGORITHM);
        // The agreement is initialized with our private key, then a single doPhase marked as last
        // is enough, since two-party ECDH needs only the peer's public key.
        agreement.init(keyPair.getPrivate());
        agreement.doPhase(peerKey, true);
        GrowableByteArrayOutputStream blob = new GrowableByteArrayOutputStream();
        // Signum 1 reads the raw secret as unsigned, so a leading byte such as 0x80 is not taken
        // as negative. The value is then written in SSH mpint form.
        MpintCodec.writeValue(new BigInteger(1, agreement.generateSecret()), blob);
        return blob.toByteArray();
    }

    protected MessageDigestHash hashFor(PublicKey key) throws Exception {
        String hashAlgorithm = EcSignatures.hashAlgorithmFor(key);
        // A Provider object is passed as such; any other value is cast to String and used as a
        // provider name.
        return provider instanceof Provider ? MessageDigestHash.createWithProvider(hashAlgorithm, (Provider) provider)
                : MessageDigestHash.createNamed(hashAlgorithm, (String) provider);
    }

    protected byte[] exchangeHashFor(Digest digest, IdentificationString clientIdentificationString, IdentificationString serverIdentificationString,
                                     SshMsgKexInit clientKexInitMessage, SshMsgKexInit serverKexInitMessage, byte[] serverHostKeyBlob,
                                     PublicKey qc, PublicKey qs, byte[] sharedSecret) throws Exception {
        // The fields go in the order RFC 5656 fixes for the exchange hash. Both sides must hash
        // identical bytes, so any change in order or encoding gives a hash the peer will not
        // match.
        GrowableByteArrayOutputStream blob = new GrowableByteArrayOutputStream();
        StringCodec.writeValue(clientIdentificationString.rawData, blob);
        StringCodec.writeValue(serverIdentificationString.rawData, blob);
        StringCodec.writeValue(clientKexInitMessage.rawData, blob);
        StringCodec.writeValue(serverKexInitMessage.rawData, blob);
        StringCodec.writeValue(serverHostKeyBlob, blob);
        EcPublicKeyCodec.writeValue(qc, blob);
        EcPublicKeyCodec.writeValue(qs, blob);
        // Written without a further length prefix, because computeSharedSecret already returns the
        // secret in encoded mpint form.
        blob.write(sharedSecret);
        // The digest is reset first so that leftover state in a reused digest does not enter the
        // hash. getBuffer may be longer than the data, so only the first size bytes are fed.
        return digest.reset().update(blob.getBuffer(), 0, blob.size()).digest();
    }
}

/*
 * Runs the client side of an elliptic-curve Diffie-Hellman key exchange over a message connection.
 * exchangeKeys sends the client's public key and reads the server reply. It checks the server host
 * key, then derives the shared secret and the exchange hash used as session id. The host key
 * signature over that hash is checked only when the constructor flag asks for it.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.digest.MessageDigestHash;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.ComponentSigner;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signer;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signers;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexEcdhInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexEcdhReply;
import com.elrorio.util.connection.ReadableMessageConnection;

import java.security.KeyPair;
import java.security.Provider;
import java.security.PublicKey;

public class EcDiffieHellmanClientKeyExchange extends EcDiffieHellmanKeyExchange

implements ClientKeyExchange {
    /**
     * When false, the server's signature over the exchange hash is not checked at all.
     */
    protected final boolean hostKeySignatureVerificationRequired;

    public EcDiffieHellmanClientKeyExchange(String curveName, boolean hostKeySignatureVerificationRequired, Object provider) {
        super(curveName, provider);
        this.hostKeySignatureVerificationRequired = hostKeySignatureVerificationRequired;
    }

    @Override // com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchange
    public KeyExchangeResult exchangeKeys(ReadableMessageConnection<Message> connection, ClientSession sessionData, HostKeyVerificationService hostKeyVerificationService) throws Exception {
        // Must run before the read below so the reply message number decodes to
        // SshMsgKexEcdhReply.
        this.codecFactory.update(sessionData.messageCodec);
        KeyPair keyPair = generateKeyPair();
        connection.write(new SshMsgKexEcdhInit(keyPair.getPublic()));
        // A message of any other type fails here with a ClassCastException.
        SshMsgKexEcdhReply reply = (SshMsgKexEcdhReply) connection.read();
        // The host key is checked against the peer address before any secret is derived from the
        // reply.
        hostKeyVerificationService.assertKeyValid(connection.remoteAddress().inetAddress(), reply.hostKey);
        byte[] sharedSecret = computeSharedSecret(keyPair, reply.qs);
        // Picks the digest from the client's own public key, and the same digest object goes into
        // the result.
        MessageDigestHash digest = hashFor(keyPair.getPublic());
        // The resulting hash doubles as the session id, and the reply's raw host key blob is
        // hashed as received.
        byte[] sessionId = exchangeHashFor(digest, sessionData.clientIdentificationString, sessionData.serverIdentificationString, sessionData.clientKexInitMessage, sessionData.serverKexInitMessage, reply.hostKeyBlob, keyPair.getPublic(), reply.qs, sharedSecret);
        if (this.hostKeySignatureVerificationRequired) {
            // Signature failure surfaces as an exception from the signer, so no result is
            // returned.
            verifySignature(sessionId, reply.hostKey, reply.signature);
        }
        return new KeyExchangeResult(digest, sharedSecret, sessionId, reply.hostKey);
    }

    /**
     * Chooses a signer bound to the provider the same way the base class picks others: a String
     * names the provider, a Provider is used directly, and anything else, including null, falls
     * back to a null provider name.
     */
    protected void verifySignature(byte[] sessionId, PublicKey serverHostKey, Signature signature) throws Exception {
        Signer signer;
        if (this.provider instanceof String) {
            signer = Signers.init(new ComponentSigner(), (String) this.provider);
        } else if (this.provider instanceof Provider) {
            signer = Signers.init(new ComponentSigner(), (Provider) this.provider);
        } else {
            signer = Signers.init(new ComponentSigner(), (String) null);
        }
        signer.assertSignatureValid(sessionId, serverHostKey, signature);
    }
}

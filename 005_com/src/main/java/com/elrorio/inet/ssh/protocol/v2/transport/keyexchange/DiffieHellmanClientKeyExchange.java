/*
 * Runs the client side of an SSH Diffie-Hellman key exchange over a fixed group's prime p and
 * generator g. The static factories choose a group and a hash algorithm name and supply a default
 * message codec factory or security provider when none is given. All of them end in the single
 * constructor, which hands p, g, the hash name and the provider to DiffieHellmanKeyExchange.
 * exchangeKeys sends the client value e, reads the server reply, and checks the host key and the
 * server value f. It then derives the shared secret and exchange hash, optionally verifies the
 * host signature, and returns it all in a KeyExchangeResult.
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
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhReply;
import com.elrorio.util.connection.ReadableMessageConnection;
import com.elrorio.util.security.SecurityProviders;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.Provider;
import java.security.PublicKey;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;

/**
 * Key-pair generation, the shared-secret computation, the digest and the exchange-hash layout are
 * inherited. This class adds the message order, the range check on f and the optional signature
 * check.
 */
public class DiffieHellmanClientKeyExchange extends DiffieHellmanKeyExchange implements ClientKeyExchange {

	// member data

	protected final boolean hostKeySignatureVerificationRequired;

	/**
	 * Holds p for assertPublicValueInRange, which bounds the server's value f by it.
	 */
	private final BigInteger modulus;

	// factory methods

	public static DiffieHellmanClientKeyExchange group1Sha1(MessageCodec.Factory messageCodecFactory, boolean hostKeySignatureVerificationRequired, String provider) {
		// Each group and hash pairing has five overloads. The two taking a codec factory call the
		// constructor directly. The two without one build it with
		// DiffieHellmanKeyExchangeMessages.defaultMessages for the same provider. The boolean-only
		// one uses SecurityProviders.getDefaultProvider(). The hash algorithm name is taken from
		// the messages table.
		return new DiffieHellmanClientKeyExchange(messageCodecFactory, DiffieHellmanGroup.GROUP_1.p, DiffieHellmanGroup.GROUP_1.g, messages[5], hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group1Sha1(MessageCodec.Factory messageCodecFactory, boolean hostKeySignatureVerificationRequired, Provider provider) {
		return new DiffieHellmanClientKeyExchange(messageCodecFactory, DiffieHellmanGroup.GROUP_1.p, DiffieHellmanGroup.GROUP_1.g, messages[2], hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group1Sha1(boolean hostKeySignatureVerificationRequired, String provider) {
		// The default codec factory is created for the same provider that is passed on to the
		// exchange, so both use one provider.
		return group1Sha1(DiffieHellmanKeyExchangeMessages.defaultMessages(provider), hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group1Sha1(boolean hostKeySignatureVerificationRequired, Provider provider) {
		return group1Sha1(DiffieHellmanKeyExchangeMessages.defaultMessages(provider), hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group1Sha1(boolean hostKeySignatureVerificationRequired) {
		// Whether this reaches the String or the Provider overload depends on the static return
		// type of getDefaultProvider.
		return group1Sha1(hostKeySignatureVerificationRequired, SecurityProviders.getDefaultProvider());
	}

	public static DiffieHellmanClientKeyExchange group14Sha1(MessageCodec.Factory messageCodecFactory, boolean hostKeySignatureVerificationRequired, String provider) {
		// The group 14 factories share p and g and differ only in the hash name they pass on.
		return new DiffieHellmanClientKeyExchange(messageCodecFactory, DiffieHellmanGroup.GROUP_14.p, DiffieHellmanGroup.GROUP_14.g, messages[2], hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group14Sha1(MessageCodec.Factory messageCodecFactory, boolean hostKeySignatureVerificationRequired, Provider provider) {
		return new DiffieHellmanClientKeyExchange(messageCodecFactory, DiffieHellmanGroup.GROUP_14.p, DiffieHellmanGroup.GROUP_14.g, messages[2], hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group14Sha1(boolean hostKeySignatureVerificationRequired, String provider) {
		return group14Sha1(DiffieHellmanKeyExchangeMessages.defaultMessages(provider), hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group14Sha1(boolean hostKeySignatureVerificationRequired, Provider provider) {
		return group14Sha1(DiffieHellmanKeyExchangeMessages.defaultMessages(provider), hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group14Sha1(boolean hostKeySignatureVerificationRequired) {
		return group14Sha1(hostKeySignatureVerificationRequired, SecurityProviders.getDefaultProvider());
	}

	public static DiffieHellmanClientKeyExchange group14Sha256(MessageCodec.Factory messageCodecFactory, boolean hostKeySignatureVerificationRequired, String provider) {
		return new DiffieHellmanClientKeyExchange(messageCodecFactory, DiffieHellmanGroup.GROUP_14.p, DiffieHellmanGroup.GROUP_14.g, messages[4], hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group14Sha256(MessageCodec.Factory messageCodecFactory, boolean hostKeySignatureVerificationRequired, Provider provider) {
		return new DiffieHellmanClientKeyExchange(messageCodecFactory, DiffieHellmanGroup.GROUP_14.p, DiffieHellmanGroup.GROUP_14.g, messages[1], hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group14Sha256(boolean hostKeySignatureVerificationRequired, String provider) {
		return group14Sha256(DiffieHellmanKeyExchangeMessages.defaultMessages(provider), hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group14Sha256(boolean hostKeySignatureVerificationRequired, Provider provider) {
		return group14Sha256(DiffieHellmanKeyExchangeMessages.defaultMessages(provider), hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group14Sha256(boolean hostKeySignatureVerificationRequired) {
		return group14Sha256(hostKeySignatureVerificationRequired, SecurityProviders.getDefaultProvider());
	}

	public static DiffieHellmanClientKeyExchange group15Sha512(MessageCodec.Factory messageCodecFactory, boolean hostKeySignatureVerificationRequired, String provider) {
		return new DiffieHellmanClientKeyExchange(messageCodecFactory, DiffieHellmanGroup.GROUP_15.p, DiffieHellmanGroup.GROUP_15.g, messages[3], hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group15Sha512(MessageCodec.Factory messageCodecFactory, boolean hostKeySignatureVerificationRequired, Provider provider) {
		return new DiffieHellmanClientKeyExchange(messageCodecFactory, DiffieHellmanGroup.GROUP_15.p, DiffieHellmanGroup.GROUP_15.g, messages[3], hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group15Sha512(boolean hostKeySignatureVerificationRequired, String provider) {
		return group15Sha512(DiffieHellmanKeyExchangeMessages.defaultMessages(provider), hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group15Sha512(boolean hostKeySignatureVerificationRequired, Provider provider) {
		return group15Sha512(DiffieHellmanKeyExchangeMessages.defaultMessages(provider), hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group15Sha512(boolean hostKeySignatureVerificationRequired) {
		return group15Sha512(hostKeySignatureVerificationRequired, SecurityProviders.getDefaultProvider());
	}

	public static DiffieHellmanClientKeyExchange group16Sha512(MessageCodec.Factory messageCodecFactory, boolean hostKeySignatureVerificationRequired, String provider) {
		return new DiffieHellmanClientKeyExchange(messageCodecFactory, DiffieHellmanGroup.GROUP_16.p, DiffieHellmanGroup.GROUP_16.g, messages[3], hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group16Sha512(MessageCodec.Factory messageCodecFactory, boolean hostKeySignatureVerificationRequired, Provider provider) {
		return new DiffieHellmanClientKeyExchange(messageCodecFactory, DiffieHellmanGroup.GROUP_16.p, DiffieHellmanGroup.GROUP_16.g, messages[3], hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group16Sha512(boolean hostKeySignatureVerificationRequired, String provider) {
		return group16Sha512(DiffieHellmanKeyExchangeMessages.defaultMessages(provider), hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group16Sha512(boolean hostKeySignatureVerificationRequired, Provider provider) {
		return group16Sha512(DiffieHellmanKeyExchangeMessages.defaultMessages(provider), hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group16Sha512(boolean hostKeySignatureVerificationRequired) {
		return group16Sha512(hostKeySignatureVerificationRequired, SecurityProviders.getDefaultProvider());
	}

	public static DiffieHellmanClientKeyExchange group17Sha512(MessageCodec.Factory messageCodecFactory, boolean hostKeySignatureVerificationRequired, String provider) {
		return new DiffieHellmanClientKeyExchange(messageCodecFactory, DiffieHellmanGroup.GROUP_17.p, DiffieHellmanGroup.GROUP_17.g, messages[3], hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group17Sha512(MessageCodec.Factory messageCodecFactory, boolean hostKeySignatureVerificationRequired, Provider provider) {
		return new DiffieHellmanClientKeyExchange(messageCodecFactory, DiffieHellmanGroup.GROUP_17.p, DiffieHellmanGroup.GROUP_17.g, messages[3], hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group17Sha512(boolean hostKeySignatureVerificationRequired, String provider) {
		return group17Sha512(DiffieHellmanKeyExchangeMessages.defaultMessages(provider), hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group17Sha512(boolean hostKeySignatureVerificationRequired, Provider provider) {
		return group17Sha512(DiffieHellmanKeyExchangeMessages.defaultMessages(provider), hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group17Sha512(boolean hostKeySignatureVerificationRequired) {
		return group17Sha512(hostKeySignatureVerificationRequired, SecurityProviders.getDefaultProvider());
	}

	public static DiffieHellmanClientKeyExchange group18Sha512(MessageCodec.Factory messageCodecFactory, boolean hostKeySignatureVerificationRequired, String provider) {
		return new DiffieHellmanClientKeyExchange(messageCodecFactory, DiffieHellmanGroup.GROUP_18.p, DiffieHellmanGroup.GROUP_18.g, messages[3], hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group18Sha512(MessageCodec.Factory messageCodecFactory, boolean hostKeySignatureVerificationRequired, Provider provider) {
		return new DiffieHellmanClientKeyExchange(messageCodecFactory, DiffieHellmanGroup.GROUP_18.p, DiffieHellmanGroup.GROUP_18.g, messages[0], hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group18Sha512(boolean hostKeySignatureVerificationRequired, String provider) {
		return group18Sha512(DiffieHellmanKeyExchangeMessages.defaultMessages(provider), hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group18Sha512(boolean hostKeySignatureVerificationRequired, Provider provider) {
		return group18Sha512(DiffieHellmanKeyExchangeMessages.defaultMessages(provider), hostKeySignatureVerificationRequired, provider);
	}

	public static DiffieHellmanClientKeyExchange group18Sha512(boolean hostKeySignatureVerificationRequired) {
		return group18Sha512(hostKeySignatureVerificationRequired, SecurityProviders.getDefaultProvider());
	}



	// constructors

	public DiffieHellmanClientKeyExchange(MessageCodec.Factory messageCodecFactory, BigInteger p, BigInteger g, String hashAlgorithm, boolean hostKeySignatureVerificationRequired, Object provider) {
		// provider is typed Object so the String and the Provider factories can share this
		// constructor. verifySignature later branches on its runtime type.
		super(messageCodecFactory, p, g, hashAlgorithm, provider);
		// Kept separately from the superclass so the range check on f can read the modulus
		// directly.
		this.modulus = p;
		this.hostKeySignatureVerificationRequired = hostKeySignatureVerificationRequired;
	}

    // ClientKeyExchange implementation

	@Override
	public KeyExchangeResult exchangeKeys(ReadableMessageConnection<Message> connection, ClientSession clientSession, HostKeyVerificationService hostKeyVerificationService) throws Exception {
		// Runs first, so no DH message is written before the codec factory has been given the
		// session's message codec.
		codecFactory.update(clientSession.messageCodec);
		KeyPair keyPair = generateKeyPair();
		// x never leaves this method. It is needed only for the shared secret and is not part of
		// the result.
		BigInteger x = ((DHPrivateKey)keyPair.getPrivate()).getX();
		// e is both sent to the server and fed into the exchange hash, so the same value must be
		// used in both places.
		BigInteger e = ((DHPublicKey)keyPair.getPublic()).getY();

		// e must go out before the reply is read, because the server needs it to form its own
		// value f and its signature.
		connection.write(new SshMsgKexDhInit(e));
		// The next message is cast to a DH reply. Any other message type causes a
		// ClassCastException here.
		SshMsgKexDhReply dhInit = (SshMsgKexDhReply)connection.read();
		// The host key is checked against the peer's address before f is used or any secret is
		// derived. If the check throws, the exchange ends before any key material exists.
		hostKeyVerificationService.assertKeyValid(connection.remoteAddress().inetAddress(), dhInit.hostKey);
		assertPublicValueInRange(dhInit.f);

		// Combines the private exponent x with the server's f. This works only after f has passed
		// the range check above.
		byte[] sharedSecret = computeSharedSecret(x, dhInit.f);
		// The same digest instance computes the exchange hash and is handed to the result for
		// later use.
		MessageDigestHash messageDigest = hash();
		// The inputs are fixed in order: both identification strings, both KEXINIT messages, the
		// host key blob as received, e, f and the shared secret. Changing the order or any value
		// yields a hash the server does not share.
		byte[] exchangeHash = exchangeHashFor(messageDigest, clientSession.clientIdentificationString, clientSession.serverIdentificationString,
														   clientSession.clientKexInitMessage, clientSession.serverKexInitMessage, dhInit.hostKeyBlob,
														   e, dhInit.f, sharedSecret);

		// When the flag is false the signature is never checked. The host key is then accepted on
		// the verification service's word alone.
		if (hostKeySignatureVerificationRequired) verifySignature(exchangeHash, dhInit.hostKey, dhInit.signature);

		// Returns the digest, secret, exchange hash and host key together, so later key derivation
		// can use them.
		return new KeyExchangeResult(messageDigest, sharedSecret, exchangeHash, dhInit.hostKey);
	}

	// subclass template methods

	protected void verifySignature(byte[] exchangeHash, PublicKey hostKey, Signature signature) throws Exception {
		Signer signer;
		// A String provider is used by name and a Provider instance is used directly. Any other
		// value, including null, initialises the signer with a null provider name.
		if (provider instanceof String) signer = Signers.init(new ComponentSigner(), (String)provider);
		else signer = provider instanceof Provider ? Signers.init(new ComponentSigner(), (Provider)provider) : Signers.init(new ComponentSigner(), (String)null);
		// Checks the server's signature over this exchange hash using the host key from the reply.
		signer.assertSignatureValid(exchangeHash, hostKey, signature);
	}

	private void assertPublicValueInRange(BigInteger f) {
		// Accepts only 1 < f < p - 1, and tests null first so no comparison runs on it. For
		// example, with p = 23 the values 1, 22 and 23 are rejected and 2 through 21 pass.
		if (f == null || f.compareTo(BigInteger.ONE) <= 0 || f.compareTo(modulus.subtract(BigInteger.ONE)) >= 0) {
			throw new IllegalArgumentException("Invalid DH public value f");
		}
	}



	private static final String[] messages;

	private static Exception rethrow(Exception iae) {
		return iae;
	}

	static {
		String[] KeyRev = new String[6];
		java.util.Arrays.fill(KeyRev, "");
		int KeyUp = 0;
		String KeyId = "";
		int KeyEr = KeyId.length();
		int KeyYe = -1;
		int KeyLe = 6;
		int KeyCh = 12;
		while(true) {
			char[] KeyApp = KeyId.substring(++KeyYe, Math.min(KeyYe + KeyLe, KeyId.length())).toCharArray();
			int KeyPe = KeyApp.length;
			int KeyAp = 0;
			while (KeyPe > KeyAp) {
				KeyApp[KeyAp] ^= KeyCh ^ (KeyAp % 7 == 6 ? 79 : KeyAp % 7 == 5 ? 108 : KeyAp % 7 == 4 ? 107 : KeyAp % 7 == 3 ? 32 : KeyAp % 7 == 2 ? 90 : KeyAp % 7 == 1 ? 122 : 125);
				++KeyAp;
			}
			String KeyAut = new String(KeyApp).intern();
			KeyRev[KeyUp++] = KeyAut;
			KeyYe += KeyLe;
			if (KeyYe < KeyEr) {
				KeyLe = KeyId.charAt(KeyYe);
			} else if (KeyCh == 12) {
				// first block exhausted: continue with the second block and its key
				KeyId = "";
				KeyEr = KeyId.length();
				KeyLe = 6;
				KeyYe = -1;
				KeyCh = 54;
			} else break;
		}
		messages = KeyRev;
	}

}

/*
 * Picks one algorithm for each category from a client and a server KexInitMessage: key exchange,
 * host key, and, for each direction, encryption, compression, MAC and language. The constructor
 * makes all ten choices at once. Each negotiate method passes the matching pair of TokenLists to
 * selectCommon, which calls findFirstCommon, so an instance either holds all ten results or was
 * never created. The getters only return stored values, and toString joins them with fixed labels.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.NoSuchElementException;

/**
 * Logic for negotiating algorithms for encryption, compression and verification
 * that both parties support.
 */
public class AlgorithmNegotiation
{
	private final KexInitMessage clientProposal;
	private final KexInitMessage serverProposal;

	/**
	 * Each result is chosen once in the constructor and never changes afterwards. The clientServer
	 * and serverClient pairs are negotiated separately, so the two directions may settle on
	 * different algorithms.
	 */
	private final String kexAlgorithm;
	private final String hostKeyAlgorithm;
	private final String clientServerEncryption;
	private final String serverClientEncryption;
	private final String clientServerCompression;
	private final String serverClientCompression;
	private final String clientServerMac;
	private final String serverClientMac;
	private final String clientServerLanguage;
	private final String serverClientLanguage;
	/**
	 * Ten labels, used only by toString. Each entry passes through charsOf and then decode once,
	 * when the class is initialized.
	 */
	private static final String[] encodedStrings = new String[]{decode(charsOf("")), decode(charsOf("")), decode(charsOf("")), decode(charsOf("")), decode(charsOf("")), decode(charsOf("")), decode(charsOf("")), decode(charsOf("")), decode(charsOf("")), decode(charsOf("")),};

	public AlgorithmNegotiation(KexInitMessage clientProposal, KexInitMessage serverProposal) throws NetworkException
	{
		Assert.notNull(clientProposal);
		Assert.notNull(serverProposal);

		// The proposals must be stored before the negotiate calls below, because each of those
		// calls reads these two fields.
		this.clientProposal = clientProposal;
		this.serverProposal = serverProposal;

		// Any exception from a negotiation reaches the caller as a NetworkException with the
		// original as its cause, so no half-built instance escapes. The null checks above sit
		// outside this try and are not wrapped.
		try
		{
			kexAlgorithm = negotiateKexAlgorithm();
			hostKeyAlgorithm = negotiateHostKeyAlgorithm();
			clientServerEncryption = negotiateClientServerEncryption();
			serverClientEncryption = negotiateServerClientEncryption();
			clientServerCompression = negotiateClientServerCompression();
			serverClientCompression = negotiateServerClientCompression();
			clientServerMac = negotiateClientServerMac();
			serverClientMac = negotiateServerClientMac();
			clientServerLanguage = negotiateClientServerLanguages();
			serverClientLanguage = negotiateServerClientLanguages();
		}
		catch (Exception e)
		{
			throw new NetworkException(e);
		}
	}

	public KexInitMessage getClientProposal()
	{
		return clientProposal;
	}

	public KexInitMessage getServerProposal()
	{
		return serverProposal;
	}

	public String getKexAlgorithm()
	{
		return kexAlgorithm;
	}

	public String getHostKeyAlgorithm()
	{
		return hostKeyAlgorithm;
	}

	public String getClientServerEncryption()
	{
		return clientServerEncryption;
	}

	public String getServerClientEncryption() throws NetworkException
	{
		return serverClientEncryption;
	}

	public String getClientServerCompression()
	{
		return clientServerCompression;
	}

	public String getServerClientCompression()
	{
		return serverClientCompression;
	}

	public String getClientServerMac()
	{
		return clientServerMac;
	}

	public String getServerClientMac()
	{
		return serverClientMac;
	}

	public String getClientServerLanguage()
	{
		return clientServerLanguage;
	}

	public String getServerClientLanguage()
	{
		return serverClientLanguage;
	}

	public String toString()
	{
		StringBuffer result = new StringBuffer();
		// Labels are taken out of index order (1, 8, 3, 5, 7, 9, 2, 6, 0, 4). To change the label
		// in front of a field, find the index paired with that field here, not its place in the
		// array.
		result.append(encodedStrings[1]).append(kexAlgorithm);
		result.append(encodedStrings[8]).append(hostKeyAlgorithm);
		result.append(encodedStrings[3]).append(clientServerEncryption);
		result.append(encodedStrings[5]).append(serverClientEncryption);
		result.append(encodedStrings[7]).append(clientServerCompression);
		result.append(encodedStrings[9]).append(serverClientCompression);
		result.append(encodedStrings[2]).append(clientServerMac);
		result.append(encodedStrings[6]).append(serverClientMac);
		result.append(encodedStrings[0]).append(clientServerLanguage);
		result.append(encodedStrings[4]).append(serverClientLanguage);
		return result.toString();
	}

	private String negotiateClientServerEncryption()
	{
		return selectCommon(clientProposal.getClientServerEncryptionAlgorithms(), serverProposal.getClientServerEncryptionAlgorithms());
	}

	private String negotiateServerClientEncryption()
	{
		return selectCommon(clientProposal.getServerClientEncryptionAlgorithms(), serverProposal.getServerClientEncryptionAlgorithms());
	}

	private String negotiateClientServerCompression()
	{
		return selectCommon(clientProposal.getClientServerCompressionAlgorithms(), serverProposal.getClientServerCompressionAlgorithms());
	}

	private String negotiateServerClientCompression()
	{
		return selectCommon(clientProposal.getServerClientCompressionAlgorithms(), serverProposal.getServerClientCompressionAlgorithms());
	}

	private String negotiateClientServerMac()
	{
		return selectCommon(clientProposal.getClientServerMacAlgorithms(), serverProposal.getClientServerMacAlgorithms());
	}

	private String negotiateServerClientMac()
	{
		return selectCommon(clientProposal.getServerClientMacAlgorithms(), serverProposal.getServerClientMacAlgorithms());
	}

	private String negotiateKexAlgorithm()
	{
		return selectCommon(clientProposal.getKexAlgorithms(), serverProposal.getKexAlgorithms());
	}

	private String negotiateHostKeyAlgorithm()
	{
		return selectCommon(clientProposal.getServerHostKeyAlgorithms(), serverProposal.getServerHostKeyAlgorithms());
	}

	/**
	 * Only the two language categories catch a NoSuchElementException from the match. They turn it
	 * into an empty language, so having no common language does not make the constructor fail.
	 */
	private String negotiateClientServerLanguages()
	{
		try
		{
			return selectCommon(clientProposal.getClientServerLnguages(), serverProposal.getClientServerLnguages());
		}
		catch (NoSuchElementException e)
		{
			return "";
		}
	}

	private String negotiateServerClientLanguages()
	{
		try
		{
			return selectCommon(clientProposal.getServerClientLanguages(), serverProposal.getServerClientLanguages());
		}
		catch (NoSuchElementException e)
		{
			return "";
		}
	}

	/**
	 * The client's list is always the receiver and the server's list the argument, so every
	 * category gets the same orientation from findFirstCommon.
	 */
	private String selectCommon(TokenList token1, TokenList token2)
	{
		return token1.findFirstCommon(token2);
	}

	// Reverses the XOR masking of the string constants.
    private static char[] charsOf(final String input) {
		// A one-character input has that character XORed with the value below before decode runs;
		// any other length passes through unchanged. toCharArray returns a fresh array, so decode
		// can change it in place.
		char[] raw = input.toCharArray();
		if (raw.length == 1) {
			raw[0] ^= 97;
		}
		return raw;
	}

	private static String decode(final char[] input) {
		final char[] cooked = input;
		for (int i = 0, len = cooked.length; i < len; i++) {
			// Each character is XORed with a key chosen by its index modulo 5, so the key sequence
			// repeats every five characters. The default arm covers remainder 4.
			cooked[i] ^= switch (i % 5) {
				case 0 -> 119;
				case 1 -> 53;
				case 2 -> 21;
				case 3 -> 56;
				default -> 97;
			};
		}
		return new String(cooked).intern();
	}
}

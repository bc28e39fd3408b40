/*
 * Settles one algorithm per category by matching a local AlgorithmConfig against a remote one.
 * Every choice is computed once in the constructor and then exposed through getters. Each
 * negotiate method takes the same category's TokenList from both profiles and passes them to
 * negotiate, which asks the local list to choose against the remote list. A NoSuchElementException
 * in either language category becomes an empty string. Any other exception aborts construction as
 * a WrappedIOException. toString joins the chosen values behind labels decoded when the class
 * loads.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.NoSuchElementException;

public class AlgorithmNegotiationResult {

	/**
	 * Both profiles are kept unchanged and returned as-is by getLocalProfile and getRemoteProfile.
	 */
	private final AlgorithmConfig localProfile;
	private final AlgorithmConfig remoteProfile;
	/**
	 * Each of the ten results is assigned exactly once inside the constructor's try block. Because
	 * they are final, the constructor either sets all ten or throws.
	 */
	private final String kexAlgorithm;
	private final String hostKeyAlgorithm;
	private final String encryptionClientToServer;
	private final String encryptionServerToClient;
	private final String compressionClientToServer;
	private final String compressionServerToClient;
	private final String macClientToServer;
	private final String macServerToClient;
	private final String languageClientToServer;
	private final String languageServerToClient;

	/**
	 * Ten labels decoded once during class initialization. toString uses each exactly once, as a
	 * prefix to its matching value, though not in array order: index 4 comes first and index 2
	 * last.
	 */
	private final static String[] labels = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};

	/**
	 * Constructor
	 *
	 * @param localProfile the local <code>AlgorithmConfig</code>
	 * @param remoteProfile the remote <code>AlgorithmConfig</code>
	 * @throws WrappedIOException if the negotiation fails
	 */
	public AlgorithmNegotiationResult(AlgorithmConfig localProfile, AlgorithmConfig remoteProfile) throws WrappedIOException{
		// Null profiles are rejected before any negotiation starts, because every negotiate method
		// dereferences both.
		Assert.notNull(localProfile);
		Assert.notNull(remoteProfile);

		this.localProfile = localProfile;
		this.remoteProfile = remoteProfile;

		// The calls run in field order: kex, host key, encryption, compression, MAC, then
		// language. The first failure stops the remaining calls.
		try{
			kexAlgorithm = negotiateKex();
			hostKeyAlgorithm = negotiateHostKey();
			encryptionClientToServer = negotiateEncryptionClientToServer();
			encryptionServerToClient = negotiateEncryptionServerToClient();
			compressionClientToServer = negotiateCompressionClientToServer();
			compressionServerToClient = negotiateCompressionServerToClient();
			macClientToServer = negotiateMacClientToServer();
			macServerToClient = negotiateMacServerToClient();
			languageClientToServer = negotiateLanguageClientToServer();
			languageServerToClient = negotiateLanguageServerToClient();
		}catch(Exception e){
			// Any exception is wrapped here, so callers see a single checked failure type. This
			// includes a NoSuchElementException from a non-language category or a runtime
			// exception from a profile getter.
			throw new WrappedIOException(e);
		}
	}

	/**
	 * @return local <code>AlgorithmConfig</code>
	 */
	public AlgorithmConfig getLocalProfile(){
		return localProfile;
	}

	/**
	 * @return remote <code>AlgorithmConfig</code>
	 */
	public AlgorithmConfig getRemoteProfile(){
		return remoteProfile;
	}

	/**
	 * @return key exchange algorithm
	 */
	public String getKexAlgorithm(){
		return kexAlgorithm;
	}

	/**
	 * @return host key algorithm
	 */
	public String getHostKeyAlgorithm(){
		return hostKeyAlgorithm;
	}

	/**
	 * @return encryption string from client to server
	 */
	public String getEncryptionClientToServer(){
		return encryptionClientToServer;
	}

	/**
	 * @return encryption string from server to client
	 */
	public String getEncryptionServerToClient() throws WrappedIOException{
		return encryptionServerToClient;
	}

	public String getCompressionClientToServer(){
		return compressionClientToServer;
	}

	public String getCompressionServerToClient(){
		return compressionServerToClient;
	}

	public String getMacClientToServer(){
		return macClientToServer;
	}

	public String getMacServerToClient(){
		return macServerToClient;
	}

	public String getLanguageClientToServer(){
		return languageClientToServer;
	}

	public String getLanguageServerToClient(){
		return languageServerToClient;
	}

	/**
	 * @return a human-readable represenatation of the object state
	 */
	public String toString(){
		// Each label is appended directly before its value, with no separator added here. A
		// language with no common entry contributes only its label, because its value is the empty
		// string.
		StringBuffer buffer = new StringBuffer();
		buffer.append(labels[4]).append(kexAlgorithm);
		buffer.append(labels[9]).append(hostKeyAlgorithm);
		buffer.append(labels[0]).append(encryptionClientToServer);
		buffer.append(labels[5]).append(encryptionServerToClient);
		buffer.append(labels[6]).append(compressionClientToServer);
		buffer.append(labels[7]).append(compressionServerToClient);
		buffer.append(labels[1]).append(macClientToServer);
		buffer.append(labels[3]).append(macServerToClient);
		buffer.append(labels[8]).append(languageClientToServer);
		buffer.append(labels[2]).append(languageServerToClient);
		return buffer.toString();
	}

	/**
	 * @return encryption string from client to server
	 */
	private String negotiateEncryptionClientToServer(){
		return negotiate(
			localProfile.getClientServerEncryptionAlgorithms(),
			remoteProfile.getClientServerEncryptionAlgorithms()
		);
	}

	/**
	 * @return encryption from server to client
	 */
	private String negotiateEncryptionServerToClient(){
		return negotiate(
			localProfile.getServerClientEncryptionAlgorithms(),
			remoteProfile.getServerClientEncryptionAlgorithms()
		);
	}

	private String negotiateCompressionClientToServer(){
		return negotiate(
			localProfile.getClientServerCompressionAlgorithms(),
			remoteProfile.getClientServerCompressionAlgorithms()
		);
	}

	private String negotiateCompressionServerToClient(){
		return negotiate(
			localProfile.getServerClientCompressionAlgorithms(),
			remoteProfile.getServerClientCompressionAlgorithms()
		);
	}

	private String negotiateMacClientToServer(){
		return negotiate(
			localProfile.getClientServerMacAlgorithms(),
			remoteProfile.getClientServerMacAlgorithms()
		);
	}

	private String negotiateMacServerToClient(){
		return negotiate(
			localProfile.getServerClientMacAlgorithms(),
			remoteProfile.getServerClientMacAlgorithms()
		);
	}

	private String negotiateKex(){
		return negotiate(
			localProfile.getKexAlgorithms(),
			remoteProfile.getKexAlgorithms()
		);
	}

	private String negotiateHostKey(){
		return negotiate(
			localProfile.getServerHostKeyAlgorithms(),
			remoteProfile.getServerHostKeyAlgorithms()
		);
	}

	/**
	 * Languages are the only categories where an unmatched NoSuchElementException is tolerated. It
	 * yields an empty string instead of failing the whole negotiation.
	 */
	private String negotiateLanguageClientToServer(){
		try{
			return negotiate(
				localProfile.getClientServerLnguages(),
				remoteProfile.getClientServerLnguages()
			);
		}catch(NoSuchElementException e){
			return "";
		}
	}

	/**
	 * Applies the same empty-string fallback to the server-to-client language lists.
	 */
	private String negotiateLanguageServerToClient(){
		try{
			return negotiate(
				localProfile.getServerClientLanguages(),
				remoteProfile.getServerClientLanguages()
			);
		}catch(NoSuchElementException e){
			return "";
		}
	}

	/**
	 * Every category goes through this single point, with the local list as receiver and the
	 * remote list as argument.
	 */
	private String negotiate(TokenList local, TokenList remote){
		return local.negotiate(remote);
	}

	/**
	 * Converts a masked constant to characters, adjusting single-character values.
	 */
	private static char[] toChars(String text){
		// toCharArray returns a new array, so the in-place XOR here and in decode leaves the
		// source string untouched.
		char[] chars = text.toCharArray();
		// Only a one-character input gets this extra XOR with 0x49, applied before decode. Inputs
		// of any other length pass through unchanged.
		if(chars.length == 1){
			chars[0] ^= 0x49;
		}
		return chars;
	}

	/**
	 * Decodes a masked string constant.
	 */
	private static String decode(char[] chars){
		// Each char is XORed with a key picked by its index modulo 5, so the five keys repeat
		// every five positions. For example, index 7 gives 7 % 5 = 2 and uses 55.
		for(int i = 0; i < chars.length; i++){
			int key;
			switch(i % 5){
				case 0:
					key = 111;
					break;
				case 1:
					key = 51;
					break;
				case 2:
					key = 55;
					break;
				case 3:
					key = 47;
					break;
				default:
					key = 73;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}
}

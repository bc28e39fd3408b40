/*
 * Maps elliptic curve keys and names to identifiers and domain parameters, using a table built at
 * class load and BouncyCastle's named curve lookups. identifierFor goes from a key to its
 * parameter spec, then through curveNameFor to an OID string, then through the map to an
 * identifier. oidFor and parametersFor go the other way. Several paths behave differently
 * depending on whether SshMsgChannelRequest.getMessages() returns null.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.CollectionFactory;
import com.elrorio.util.Pair;

import java.security.Key;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.util.Enumeration;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.asymmetric.ec.EC5Util;
import org.bouncycastle.jce.provider.asymmetric.ec.ECUtil;
import org.bouncycastle.jce.spec.ECParameterSpec;

public class NamedEllipticCurveDomainParameters {

	/**
	 * Keys are OID strings in the form curveNameFor returns, and values are the identifiers they
	 * map to; the map is built once from three pairs.
	 */
	private static final Map<String, String> curveNamesByOid;
    private static final String[] errorFormats;

	// decodes the string table and builds the OID to curve name map
	static {
		// Eight strings are decoded. Each chunk of packed has every char XORed with seed ^ mask,
		// where mask depends on position % 7, and is then interned; the char right after a chunk
		// gives the next chunk's length.
		String[] decoded = new String[8];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001b';
		int index = -1;
		outer:
		while (true) {
			int seed = 34;
			index++;
			String chunk = packed.substring(index, Math.min(index + chunkLength, packed.length()));
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int position = 0; position < chars.length; position++) {
					int mask;
					switch (position % 7) {
						case 0:
							mask = 38;
							break;
						case 1:
							mask = 79;
							break;
						case 2:
							mask = 76;
							break;
						case 3:
							mask = 82;
							break;
						case 4:
							mask = 80;
							break;
						case 5:
							mask = 24;
							break;
						default:
							mask = 48;
							break;
					}
					chars[position] = (char) (chars[position] ^ (seed ^ mask));
				}
				String value = new String(chars).intern();
				switch (mode) {
					case 0:
						decoded[count++] = value;
						if ((index += chunkLength) < packedLength) {
							chunkLength = packed.charAt(index);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((index += chunkLength) < packedLength) {
							chunkLength = packed.charAt(index);
							continue outer;
						}
						// When the first pass runs out, packed is reloaded and the loop switches
						// to mode 0 with seed 82 and a starting length of 8; in mode 0, running
						// out ends the whole decode.
						packed = "";
						packedLength = "".length();
						chunkLength = '\b';
						index = -1;
						break;
				}
				seed = 82;
				index++;
				chunk = packed.substring(index, Math.min(index + chunkLength, packed.length()));
				mode = 0;
			}
		}
		errorFormats = decoded;
		Pair<String, String>[] pairs = new Pair[3];
		pairs[0] = Pair.of(errorFormats[5], errorFormats[6]);
		pairs[1] = Pair.of(errorFormats[1], errorFormats[3]);
		pairs[2] = Pair.of(errorFormats[2], errorFormats[4]);
		curveNamesByOid = CollectionFactory.mapOfEntries(pairs);
	}

	private NamedEllipticCurveDomainParameters() {
	}

	/**
	 * Scans the values in a linear pass; when no identifier matches, the input comes back
	 * unchanged.
	 */
	public static String oidFor(String curveName) {
		for (Map.Entry<String, String> entry : curveNamesByOid.entrySet()) {
			if (entry.getValue().equals(curveName)) {
				return entry.getKey();
			}
		}
		return curveName;
	}

	public static String identifierFor(Key key) {
		Message[] messages = SshMsgChannelRequest.getMessages();
		boolean matches = key instanceof ECPublicKey;
		// With a non-null message array, key types are tried in order: JCA public, BouncyCastle
		// public, then JCA private, and JCA specs are converted with EC5Util first. A BouncyCastle
		// private key falls through to the shared path below.
		if (messages != null) {
			if (matches) {
				String name = curveNameFor(EC5Util.convertSpec(((ECPublicKey) key).getParams(), false));
				return curveNamesByOid.getOrDefault(name, name);
			} else if (key instanceof org.bouncycastle.jce.interfaces.ECPublicKey) {
				String name = curveNameFor(((org.bouncycastle.jce.interfaces.ECPublicKey) key).getParameters());
				return curveNamesByOid.getOrDefault(name, name);
			} else if (key instanceof ECPrivateKey) {
				String name = curveNameFor(EC5Util.convertSpec(((ECPrivateKey) key).getParams(), false));
				return curveNamesByOid.getOrDefault(name, name);
			}
			matches = key instanceof org.bouncycastle.jce.interfaces.ECPrivateKey;
		}
		// A key that matched none of these types throws IllegalArgumentException, formatting the
		// last decoded string with the key's class.
		if (!matches) {
			throw new IllegalArgumentException(
					String.format(errorFormats[7], key.getClass()));
		}
		String name = curveNameFor(((org.bouncycastle.jce.interfaces.ECPrivateKey) key).getParameters());
		return curveNamesByOid.getOrDefault(name, name);
	}

	/**
	 * Tries the input as an identifier first and uses its mapped OID. Otherwise it parses the
	 * input as an OID, and when the message array is non-null and that lookup gives null, it looks
	 * the input up as a curve name.
	 */
	public static X9ECParameters parametersFor(String curveNameOrOid) {
		Message[] messages = SshMsgChannelRequest.getMessages();
		for (Map.Entry<String, String> entry : curveNamesByOid.entrySet()) {
			if (entry.getValue().equals(curveNameOrOid)) {
				return ECUtil.getNamedCurveByOid(new ASN1ObjectIdentifier(entry.getKey()));
			}
			if (messages == null) {
				break;
			}
		}
		X9ECParameters parameters = ECUtil.getNamedCurveByOid(new ASN1ObjectIdentifier(curveNameOrOid));
		if (messages == null) {
			return parameters;
		}
		if (parameters == null) {
			parameters = ECUtil.getNamedCurveByOid(ECUtil.getNamedCurveOid(curveNameOrOid));
		}
		return parameters;
	}

	/**
	 * Walks ECNamedCurveTable's names in enumeration order and returns the OID of the first one
	 * whose parameters match. The order N is always compared, and cofactor, curve and generator
	 * are compared too when the message array is non-null.
	 */
	private static String curveNameFor(ECParameterSpec spec) {
		Message[] messages = SshMsgChannelRequest.getMessages();
		Enumeration<String> names = (Enumeration<String>) ECNamedCurveTable.getNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			ECParameterSpec parameters = ECNamedCurveTable.getParameterSpec(name);
			boolean matches = parameters.getN().equals(spec.getN());
			if (messages != null) {
				matches = matches && parameters.getH().equals(spec.getH())
						&& parameters.getCurve().equals(spec.getCurve())
						&& parameters.getG().equals(spec.getG());
			}
			if (matches) {
				return ECUtil.getNamedCurveOid(name).toString();
			}
			if (messages == null) {
				break;
			}
		}
		// When no name matches, throws IllegalArgumentException formatted with the spec.
		throw new IllegalArgumentException(String.format(errorFormats[0], spec));
	}

}

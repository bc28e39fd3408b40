/*
 * Base for Diffie-Hellman key exchanges over a given prime and generator, optionally through a
 * named JCA provider. generateKeyPair draws key pairs until the public value lies in range, and
 * computeSharedSecret raises the peer's public value to a private exponent modulo the prime and
 * length-prefixes the result. process applies the supported codecs to the session and then calls
 * the onVerify hook, which subclasses may override.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.Codec;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.logging.Logger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public abstract class DiffieHellmanExchange extends AbstractKeyExchange implements RequestHandler2 {
	protected static final String ALGORITHM = decryptString(toCharArrayXor(""));
	public static final BigInteger TWO = BigInteger.valueOf(2L);
	/**
	 * The constant is parsed as hexadecimal.
	 */
	public static final BigInteger PRIME = new BigInteger(decryptString(
			toCharArrayXor("")), 16);

    protected final BigInteger generator;
    protected final BigInteger prime;
    protected final String provider;
    protected final Logger logger;

    protected DiffieHellmanExchange(BigInteger generator, BigInteger prime, String provider) {
        Assert.notNull(generator);
        this.generator = generator;
        Assert.notNull(prime);
        this.prime = prime;
        this.provider = provider;
        // The logger name is the class's decoded string constant.
        logger = Logger.getLogger(strings);
    }

	protected static final Codec[] SUPPORTED_ALGORITHMS = new Codec[] {
			new BasicCodec(),
			new ByteArrayTripleCodec()
	};

	public boolean process(Session session) {
		// Codecs are applied before onVerify, so an override sees the session with them in place.
		applyCodecs(session, SUPPORTED_ALGORITHMS);
		onVerify(session);
		return true;
	}

	protected void onVerify(Session session) {
	}

	protected KeyPair generateKeyPair() {
		try {
			// A null provider falls back to the default lookup; the DHPublicKey cast below
			// requires ALGORITHM to yield Diffie-Hellman keys.
			KeyPairGenerator gen = provider != null ? KeyPairGenerator.getInstance(ALGORITHM, provider) : KeyPairGenerator.getInstance(ALGORITHM);
			gen.initialize(new DHParameterSpec(prime, generator));
			// regenerate until the public value lies strictly between 1 and the prime
			do {
				KeyPair keyPair = gen.genKeyPair();
				BigInteger displayY = ((DHPublicKey) keyPair.getPublic()).getY();
				if (displayY.compareTo(BigInteger.ONE) > 0 && displayY.compareTo(prime) < 0)
					return keyPair;
			} while (true);
		} catch(Exception e) {
			// Checked provider or parameter errors, and a failed cast, are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	protected byte[] computeSharedSecret(BigInteger privateExponent, BigInteger publicKey) {
		// For example prime 23, publicKey 5, exponent 6: 5^6 is 15625, which is 8 mod 23, so data
		// is {8}; toByteArray adds a leading zero byte when the top bit of a positive value is
		// set.
		byte[] data = publicKey.modPow(privateExponent, prime).toByteArray();
		ByteArrayOutputStream byteOs = new ByteArrayOutputStream();
		try {
			// LengthPrefixedIo.write frames the bytes into the in-memory stream, and that framed
			// form is what gets returned.
			LengthPrefixedIo.write(data, byteOs);
			return byteOs.toByteArray();
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static final String strings = decryptString(toCharArrayXor(""));

    static private char[] toCharArrayXor(String param1) {
        char[] chars = param1.toCharArray();
        if (chars.length == 1) { chars[0] ^= 55; /*7*/};
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    static private String decryptString(char[] str) {
        for (int i = 0, chars = str.length; i < chars; i++) {
            switch (i % 5) {
                case 0: str[i] ^= 118; /*v*/ break;
                case 1: str[i] ^= 27; break;
                case 2: str[i] ^= 49; /*1*/ break;
                case 3: str[i] ^= 9; break;
                default: str[i] ^= 55; /*7*/
            }
        }
        return new String(str).intern();
    }
}

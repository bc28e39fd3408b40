package com.elrorio.inet.mft.management.client.gui.forms;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.jce.spec.ElGamalParameterSpec;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

@SuppressWarnings("PackageVisibleField")
public class GenerateKeyAction extends ContextAction {

	private final KeyRingManager manager;
	private final Logger logger;

	private static final String strings[] = {
		xorToString(toXorChars("")) /* 0 */,
		xorToString(toXorChars("")) /* 1 */,
		xorToString(toXorChars("")) /* 2 */,
		xorToString(toXorChars("")) /* 3 */,
		xorToString(toXorChars("")) /* 4 */,
		xorToString(toXorChars("")) /* 5 */,
		xorToString(toXorChars("")) /* 6 */,
		xorToString(toXorChars("")) /* 7 */,
		xorToString(toXorChars("")) /* 8 */,
		xorToString(toXorChars("")) /* 9 */,
		xorToString(toXorChars("")) /* 10 */,
		xorToString(toXorChars("")) /* 11 */,
		xorToString(toXorChars("")) /* 12 */,
		xorToString(toXorChars("")) /* 13 */,
		xorToString(toXorChars("")) /* 14 */,
	};

	private static final char[] passphrase = xorToString(toXorChars("")).toCharArray();

	public GenerateKeyAction(EventContext context, KeyRingManager manager) {
		super(context, strings[4], strings[5]);

		Assert.notNull(manager);
		this.manager = manager;

		logger = Logger.getLogger(strings[6]);
	}

	/**
	 * Boolean.TRUE unboxes to true, so this loop ends only through the returns on cancel or on
	 * success.
	 */
	public void actionPerformed(ActionEvent e) {
		KeyGenerationPanel panel = new KeyGenerationPanel(context);
		StandardDialog dlg = new StandardDialog(
				null, new StringResource(context, strings[0]).toString(), panel, context
		);
		do {
			if (!dlg.confirm()) {
				return;
			}

			if (
					createKeyRing(
							panel.getKeyName(),
							panel.getKeyComment(),
							panel.getKeyType(),
							panel.getKeySize()
					)
			) {
				return;
			}
		}
		while (Boolean.TRUE);

	}

	private boolean createKeyRing(String prefix, String suffix, String type, int size) {
		try {
			// A non-empty comment is joined to the name with the separator strings[11]; an empty
			// comment leaves the name alone as the user ID. A null comment throws inside the try,
			// and the catch reports it.
			String userId = (suffix.length() > 0) ?
					prefix + strings[11] + suffix + "" : prefix;
			// A duplicate user ID returns false, so the dialog reopens and the existing ring is
			// never replaced.
			if (manager.containsKey(userId)) {
				showError(userId);
				return false;
			}

			PGPSecretKeyRing keyRing = generateKeyRing(type, size, userId);
			manager.addSecretKeyRing(userId, keyRing);
			return true;
		}
		catch (Exception ex) {
			logger.log(Level.WARNING, strings[10], ex);
			new Notification(context, strings[7], strings[9]).show(ex.getMessage());
			return false;
		}
	}

	private PGPSecretKeyRing generateKeyRing(String type, int size, String userId)
			throws Exception {
		PGPSecretKeyRing keyRing;
		// Only a case-insensitive match with strings[3], the algorithm name used for the RSA
		// pairs, picks RSA; every other type falls through to DSA.
		if (type.equalsIgnoreCase(strings[3])) {
			keyRing = generateRsaKeyRing(size, userId);
		}
		else {
			keyRing = generateDsaKeyRing(size, userId);
		}
		return keyRing;
	}

	private PGPSecretKeyRing generateRsaKeyRing(int size, String userId)
			throws Exception {
		Date date = new Date();
		String provider = strings[1];
		// The master key and the sub key share one creation date, taken before either pair is
		// generated.
		PGPKeyPair rsaPair = new PGPKeyPair(
				PGPPublicKey.RSA_SIGN,
				generateKeyPair(strings[3], null, size),
				date,
				provider
		);

		SecureRandom random = new SecureRandom();
		// RSA rings use default certification while DSA rings use positive certification. Both
		// hash their secret keys with SHA-1 and encrypt them with Blowfish under passphrase.
		@SuppressWarnings({"unchecked"}) PGPKeyRingGenerator generator = new PGPKeyRingGenerator(
				PGPSignature.DEFAULT_CERTIFICATION,
				rsaPair,
				userId,
				PGPEncryptedData.BLOWFISH,
				passphrase,
				Boolean.TRUE,
				null, null,
				random,
				provider
		);
		generator.addSubKey(new PGPKeyPair(
				PGPPublicKey.RSA_ENCRYPT,
				generateKeyPair(strings[3], null, size),
				date, provider
		));
		return generator.generateSecretKeyRing();
	}

	private PGPSecretKeyRing generateDsaKeyRing(int size, String userId)
			throws Exception {
		Date date = new Date();
		String provider = strings[1];
		PGPKeyPair dsaPair = new PGPKeyPair(
				PGPPublicKey.DSA,
				generateKeyPair(strings[2], null, size),
				date,
				provider
		);

		SecureRandom random = new SecureRandom();
		@SuppressWarnings({"unchecked"}) PGPKeyRingGenerator generator = new PGPKeyRingGenerator(
				PGPSignature.POSITIVE_CERTIFICATION,
				dsaPair,
				userId,
				PGPEncryptedData.BLOWFISH,
				passphrase,
				Boolean.TRUE,
				null, null,
				random,
				provider
		);
		generator.addSubKey(createElGamalSubKey(date, provider));
		return generator.generateSecretKeyRing();
	}

	private PGPKeyPair createElGamalSubKey(Date date, String provider) throws Exception {
		// The ElGamal group comes from the hex constants g and p rather than being generated. The
		// user's size is therefore passed to the DSA master key but not to this sub key.
		BigInteger g = new BigInteger(strings[14], 16);
		BigInteger p = new BigInteger(strings[13], 16);
		ElGamalParameterSpec elParams = new ElGamalParameterSpec(p, g);

		return new PGPKeyPair(
				PGPPublicKey.ELGAMAL_ENCRYPT,
				generateKeyPair(strings[12], elParams, 0),
				date,
				provider
		);
	}

	/**
	 * A non-null spec and a non-zero size are each applied. The ElGamal call passes size 0 so only
	 * its spec is used, while the RSA and DSA calls pass a null spec so only the size is used;
	 * with neither, the provider's defaults apply.
	 */
	private KeyPair generateKeyPair(String algorithm, AlgorithmParameterSpec spec, int size)
			throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, strings[1]);
		if (spec != null) {
			generator.initialize(spec);
		}
		if (size != 0) {
			generator.initialize(size);
		}
		return generator.generateKeyPair();
	}

	private void showError(String userId) {
		new Notification(context, strings[7], strings[8]).show(userId);
	}

	/**
	 * Only a one-character string has its char XORed with 20 here; other strings pass through
	 * unchanged.
	 */
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 20;
		}
		return chars;
	}

	/**
	 * XORs each char in place with one of five cycling keys chosen by index modulo 5, for example
	 * index 4 uses 20, then interns the result.
	 */
	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; len > i; i++) {
			chars[i] ^= (i % 5 == 0) ? 26 :
					(i % 5 == 1) ? '{' :
							(i % 5 == 2) ? '3' :
									(i % 5 == 3) ? 'z' : 20;
		}
		return new String(chars).intern();
	}

}

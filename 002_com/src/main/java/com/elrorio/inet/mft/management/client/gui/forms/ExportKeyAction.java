package com.elrorio.inet.mft.management.client.gui.forms;

import com.elrorio.util.gui.tools.Confirmation;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

@SuppressWarnings("PackageVisibleField")
public class ExportKeyAction extends ContextAction {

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
	};

	/**
	 * Holds the passphrase of the secret rings kept by the manager. It is the old password in
	 * copyWithNewPassword and unlocks each key in extractPrivateKey.
	 */
	private static final char[] passphrase = xorToString(toXorChars("")).toCharArray();

	public ExportKeyAction(EventContext context, KeyRingManager manager) {
		super(context, strings[0], strings[1]);

		Assert.notNull(manager);
		this.manager = manager;

		logger = Logger.getLogger(strings[2]);
	}

	public void actionPerformed(ActionEvent e) {
		Object keyRing = selectedKeyRing();
		if (keyRing == null) {
			return;
		}

		// Tells the authentication panel which kind of ring is being exported; exportKeyRing
		// splits on the same test.
		boolean secret = keyRing instanceof PGPSecretKeyRing;
		AuthenticationPanel panel = new AuthenticationPanel(context, secret);
		StandardDialog dlg = new StandardDialog(
				null, new StringResource(context, strings[3]).toString(), panel, context
		);
		// Loops until the user cancels, which returns at once, or until exportKeyRing returns
		// true.
		do {
			if (!dlg.confirm()) {
				return;
			}
		}
		while (!exportKeyRing(
				keyRing,
				panel.getKeyFile(),
				panel.getPassphrase(),
				panel.getCertFile()
		));
	}

	private Object selectedKeyRing() {
		JPanel panel = manager.getSelectedPanel();
		if (panel instanceof SecretKeyPanel) {
			return ((SecretKeyPanel)panel).getKeyRing();
		}
		else if (panel instanceof PublicKeyPanel) {
			return ((PublicKeyPanel)panel).getKeyRing();
		}
		else {
			return null;
		}
	}

	/**
	 * && writes the two secret ring outputs in order and stops at the first false, so no
	 * certificate is written when the key file fails. Anything that is not a secret ring is cast
	 * to a public ring.
	 */
	private boolean exportKeyRing(Object keyRing, String file, char[] password, String cert) {
		if (keyRing instanceof PGPSecretKeyRing) {
			PGPSecretKeyRing secretRing = (PGPSecretKeyRing)keyRing;
			return
					writeSecretKeyRing(secretRing, file, password)
							&&
							writePublicKeyOfSecretRing(secretRing, cert);
		}
		else {
			PGPPublicKeyRing publicRing = (PGPPublicKeyRing)keyRing;
			return writePublicKeyRing(publicRing, cert);
		}
	}

	private boolean writeSecretKeyRing(PGPSecretKeyRing keyRing, String file, char[] password) {
		// A name that StringTools rejects means this output was not asked for, and it counts as
		// success so the other output can still be written.
		if (StringTools.isValidString(file) == false) {
			return true;
		}

		OutputStream os = null;
		ArmoredOutputStream aos = null;
		try {
			// If the user declines to overwrite an existing file, the method returns false before
			// any stream is opened.
			if (canWriteFile(file) == false) {
				return false;
			}

			os = new FileOutputStream(file);
			aos = new ArmoredOutputStream(os);
			// Re-encrypts the ring from the internal passphrase to the user's password with
			// Blowfish. The result is a new ring, and only that new ring is encoded.
			PGPSecretKeyRing secret = PGPSecretKeyRing.copyWithNewPassword(
					keyRing, passphrase, password,
					PGPEncryptedData.BLOWFISH,
					new SecureRandom(), strings[4]
			);
			secret.encode(aos);

			return true;
		}
		catch (Exception ex) {
			logger.log(Level.WARNING, strings[5], ex);
			return false;
		}
		finally {
			// Closes the armored stream before the file stream so its armor trailer reaches the
			// file.
			IOTools.close(aos);
			IOTools.close(os);
		}
	}

	private boolean writePublicKeyRing(PGPPublicKeyRing keyRing, String file) {
		if (StringTools.isValidString(file) == false) {
			return true;
		}

		OutputStream os = null;
		ArmoredOutputStream aos = null;
		try {
			if (canWriteFile(file) == false) {
				return false;
			}

			os = new FileOutputStream(file);
			aos = new ArmoredOutputStream(os);
			keyRing.encode(aos);

			return true;
		}
		catch (Exception ex) {
			logger.log(Level.WARNING, strings[8], ex);
			return false;
		}
		finally {
			IOTools.close(aos);
			IOTools.close(os);
		}
	}

	/**
	 * Builds the certificate by starting a new generator from the master key pair and the master
	 * key's first user ID, adding sub keys, and encoding only the generated public ring. Unlike
	 * the other two writers, it does not ask before overwriting an existing file.
	 */
	@SuppressWarnings({"unchecked"})
	private boolean writePublicKeyOfSecretRing(PGPSecretKeyRing secKeyRing, String file) {
		if (StringTools.isValidString(file) == false) {
			return true;
		}

		OutputStream os = null;
		ArmoredOutputStream aos = null;
		try {
			os = new FileOutputStream(file);
			aos = new ArmoredOutputStream(os);

			PGPKeyPair pkp = new PGPKeyPair(
					secKeyRing.getPublicKey(), secKeyRing.getSecretKey().extractPrivateKey(passphrase, strings[4])
			);
			PGPKeyRingGenerator generator = new PGPKeyRingGenerator(
					PGPSignature.DEFAULT_CERTIFICATION, pkp, pkp.getPublicKey().getUserIDs().next().toString(),
					0, null, Boolean.TRUE, null, null, new SecureRandom(), strings[4]
			);

			// the master key is already in the generator, only the sub keys are added
			int i = 0;
			for (Iterator it = secKeyRing.getSecretKeys(); it.hasNext(); i++) {
				PGPSecretKey secKey = (PGPSecretKey)it.next();
				if (i == 0) {
					continue;
				}
				pkp = new PGPKeyPair(secKey.getPublicKey(), secKey.extractPrivateKey(passphrase, strings[4]));
				generator.addSubKey(pkp);
				// With KeyRingManager.singlePass set, the loop stops after adding the first sub
				// key at index 1, and any later sub keys are left out of the certificate.
				if (KeyRingManager.singlePass) {
					break;
				}
			}
			generator.generatePublicKeyRing().encode(aos);

			return true;
		}
		catch (Exception ex) {
			logger.log(Level.WARNING, strings[8], ex);
			return false;
		}
		finally {
			IOTools.close(aos);
			IOTools.close(os);
		}
	}

	/**
	 * A file that does not exist can be written at once. An existing one needs the user's
	 * confirmation, which shows its absolute path.
	 */
	private boolean canWriteFile(String file) {
		File f = new File(file);
		return
				f.exists() == false
						||
						confirmOverwrite(f.getAbsolutePath())
		;
	}

	private boolean confirmOverwrite(String fileName) {
		return new Confirmation(context, strings[7], strings[6]).show(fileName);
	}

	/**
	 * Only a one-character string has its char XORed with 96 here; other strings pass through
	 * unchanged.
	 */
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 96;
		}
		return chars;
	}

	/**
	 * XORs each char in place with one of five cycling keys chosen by index modulo 5, for example
	 * index 6 uses the second key, 18, then interns the result.
	 */
	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; len > i; i++) {
			chars[i] ^= (i % 5 == 0) ? '(' :
					(i % 5 == 1) ? 18 :
							(i % 5 == 2) ? 'h' :
									(i % 5 == 3) ? '{' : '`';
		}
		return new String(chars).intern();
	}

}

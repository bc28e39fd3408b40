package com.elrorio.inet.mft.management.client.gui.forms;

import com.elrorio.util.gui.tools.Notification;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

@SuppressWarnings("PackageVisibleField")
public class ImportKeyAction extends ContextAction {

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
	 * Becomes the new password of every imported secret ring.
	 */
	private static final char[] passphrase = xorToString(toXorChars("")).toCharArray();

	public ImportKeyAction(EventContext context, KeyRingManager manager) {
		super(context, strings[1], strings[0]);

		Assert.notNull(manager);
		this.manager = manager;

		logger = Logger.getLogger(strings[2]);
	}

	public void actionPerformed(ActionEvent e) {
		KeyFilePanel panel = new KeyFilePanel(context);
		StandardDialog dlg = new StandardDialog(
				null, new StringResource(context, strings[6]).toString(), panel, context
		);
		do {
			if (!dlg.confirm()) {
				return;
			}

			if (
					importSecretKeyFile(
							panel.getFile(),
							panel.getPassword()
					)
			) {
				return;
			}
		}
		while (Boolean.TRUE);

	}

	// tries the file as a secret key ring first, then as a public key ring
	private boolean importSecretKeyFile(String file, char[] password) {
		// Collects the exception from each attempt so both can be logged if the public ring
		// attempt fails too.
		List errors = new ArrayList();
		try {
			importSecretKeyRing(file, password);
			return true;
		}
		catch (KeyExistsException ex) {
			showImportError(ex.getMessage());
			return false;
		}
		catch (Exception ex) {
			errors.add(ex);
			try {
				importPublicKeyFile(file);
				return true;
			}
			catch (KeyExistsException ex2) {
				showImportError(ex2.getMessage());
				return false;
			}
			catch (Exception ex2) {
				errors.add(ex2);
				logImportErrors(errors);
				new Notification(context, strings[3], strings[4]).show();
				return false;
			}
		}
	}

	private void logImportErrors(List errors) {
		// Logs each collected error at INFO level. With KeyRingManager.singlePass set, only the
		// first one, from the secret ring attempt, is logged.
		for (int i = 0, size = errors.size(); size > i; i++) {
			Exception ex = (Exception)errors.get(i);
			logger.log(Level.INFO, strings[5], ex);
			if (KeyRingManager.singlePass) {
				break;
			}
		}
	}

	private void importSecretKeyRing(String file, char[] password) throws Exception {
		InputStream is = null;
		try {
			is = PGPUtil.getDecoderStream(new FileInputStream(file));
			PGPSecretKeyRing secRing = new PGPSecretKeyRing(is);
			// The master key's first user ID is the name the manager stores the ring under. A ring
			// with no user ID makes next throw, which falls back like any other failure.
			String userId = (String)secRing.getSecretKey().getPublicKey().getUserIDs().next();

			if (manager.containsKey(userId)) {
				// Thrown before the manager is changed, so a duplicate leaves its contents
				// untouched.
				throw new KeyExistsException(userId, null);
			}

			// The user's password unlocks the file's keys and passphrase replaces it, so the
			// stored ring opens without the user's password.
			PGPSecretKeyRing newRing = PGPSecretKeyRing.copyWithNewPassword(
					secRing,
					password,
					passphrase,
					PGPEncryptedData.BLOWFISH,
					new SecureRandom(), strings[7]
			);
			manager.addSecretKeyRing(userId, newRing);
		}
		finally {
			// Runs whether parsing succeeded or threw, so the stream is closed on both paths.
			IOTools.close(is);
		}
	}

	private void importPublicKeyFile(String file) throws Exception {
		InputStream is = null;
		try {
			is = PGPUtil.getDecoderStream(new FileInputStream(file));
			// Reached only after the secret ring reading failed, and the file is opened again from
			// the start.
			PGPPublicKeyRing pubRing = new PGPPublicKeyRing(is);
			String userId = (String)pubRing.getPublicKey().getUserIDs().next();

			if (manager.containsKey(userId)) {
				throw new KeyExistsException(userId, null);
			}

			manager.addPublicKeyRing(userId, pubRing);
		}
		finally {
			IOTools.close(is);
		}
	}

	private void showImportError(String message) {
		new Notification(context, strings[3], strings[8]).show(message);
	}

	/**
	 * Only a one-character string has its char XORed with 54 here; other strings pass through
	 * unchanged.
	 */
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 54;
		}
		return chars;
	}

	/**
	 * XORs each char in place with one of five cycling keys chosen by index modulo 5, for example
	 * index 5 wraps back to the first key, then interns the result.
	 */
	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; len > i; i++) {
			chars[i] ^= (i % 5 == 0) ? 'p' :
					(i % 5 == 1) ? 'o' :
							(i % 5 == 2) ? '+' :
									(i % 5 == 3) ? 's' : '6';
		}
		return new String(chars).intern();
	}

}

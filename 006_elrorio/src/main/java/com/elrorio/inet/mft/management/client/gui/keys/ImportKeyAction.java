/*
 * Imports an OpenPGP key ring from a file into the keyring panel, using the path and password from
 * a FileAndPasswordPanel dialog. importKey first reads the file as a secret ring and re-protects
 * its keys using the entered password. Only if that fails does it read the file again as a public
 * ring. A duplicate user ID ends the attempt at once with a message. When both readings fail, the
 * collected errors are logged and a general failure notice is shown. The dialog repeats until it
 * is cancelled or an import succeeds.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

public class ImportKeyAction extends ContextAction {

    private final PgpKeyringPanel keyStore;
    private final Logger log;

    public ImportKeyAction(EventContext context, PgpKeyringPanel keyStore) {
        super(context, strings[2], strings[1]);

        Assert.notNull(keyStore);
        this.keyStore = keyStore;
        this.log = Logger.getLogger(strings[3]);
    }

    public void actionPerformed(ActionEvent event) {
        FileAndPasswordPanel panel = new FileAndPasswordPanel(context);

        StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[4]).toString(), panel, context);
        while (true) {
            if (!dialog.confirm()) break;
            if (importKey(panel.getFilePath(), panel.getPassword())) break;
        }
    }

    private boolean importKey(String path, char[] password) {
        // Collects the secret-ring failure and then the public-ring failure, in that order, so
        // logErrors can record both causes.
        List errors = new ArrayList();
        try {
            importSecretKeyRing(path, password);
        } catch (DuplicateKeyException e) {
            showError(e.getMessage());
            return false;
        } catch (Exception e) {
            errors.add(e);
            try {
                // Any other failure, such as a file that is not a secret ring or a wrong password,
                // retries the same path as a public ring with a fresh stream.
                importPublicKeyRing(path);
            } catch (DuplicateKeyException ee) {
                showError(ee.getMessage());
                return false;
            } catch (Exception ee) {
                errors.add(ee);
                logErrors(errors);
                new Notification(context, strings[7], strings[6]).show();
                return false;
            }
        }
        return true;
    }

    private void logErrors(List errors) {
        int state = PgpKeyringPanel.instanceCount;
        for (int i = 0, size = errors.size(); i < size; i ++) {
            Exception exception = (Exception) errors.get(i);
            // The collected exceptions are logged at INFO under one message.
            log.log(Level.INFO, strings[5], exception);
            if (state != 0) break;
        }
    }

    private void importSecretKeyRing(String path, char[] password) throws Exception {
        InputStream in = null;
        try {
            int state = PgpKeyringPanel.instanceCount;
            in = PGPUtil.getDecoderStream(new FileInputStream(path));
            PGPSecretKeyRing secretRing = new PGPSecretKeyRing(in);
            for (Iterator i = secretRing.getSecretKeys(); i.hasNext();) {
                PGPSecretKey key = (PGPSecretKey) i.next();
                // The entered password is passed as the old passphrase, so it must unlock the key,
                // or the call throws and the public-ring path runs. The copy has a null new
                // passphrase and the NULL algorithm, so it is stored without protection.
                // insertSecretKey replaces the ring's key that has the same key ID.
                key = PGPSecretKey.copyWithNewPassword(key, password, null, SymmetricKeyAlgorithmTags.NULL, new SecureRandom(), strings[0]);
                secretRing = PGPSecretKeyRing.insertSecretKey(secretRing, key);
                if (state != 0) break;
            }
            // The ID is the first user ID of the ring's master key. A ring without user IDs makes
            // next() throw, which leads to the public-ring fallback.
            String id = (String) secretRing.getSecretKey().getPublicKey().getUserIDs().next();
            // The check happens before adding, so a duplicate leaves the store unchanged.
            if (keyStore.hasEntry(id)) throw new DuplicateKeyException(id, null);
            keyStore.addSecretKeyRing(id, secretRing);
        } finally {
            // The stream is closed whether the import succeeds or throws.
            IOTools.close(in);
        }
    }

    private void importPublicKeyRing(String path) throws Exception {
        InputStream in = null;
        try {
            in = PGPUtil.getDecoderStream(new FileInputStream(path));
            PGPPublicKeyRing publicKeyRing = new PGPPublicKeyRing(in);
            String id = (String) publicKeyRing.getPublicKey().getUserIDs().next();
            // This is the same duplicate rule as for secret rings, checked on the first user ID of
            // the master public key.
            if (keyStore.hasEntry(id)) throw new DuplicateKeyException(id, null);
            keyStore.addPublicKeyRing(id, publicKeyRing);
        } finally {
            IOTools.close(in);
        }
    }

    private void showError(String msg) {
        new Notification(context, strings[7], strings[8]).show(msg);
    }

    /**
     * Holds strings used by index in this class. Each entry is built once through encodeChars and
     * then decodeString.
     */
    private static final String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
    };
    /**
     * Only a one-character input has its character XORed with 20. Other inputs come back
     * unchanged.
     */
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 20;
        }
        return chars;
    }
    // XORs each character with a five-value repeating key
    private static String decodeString(char[] chars) {
        char ch;
        // The key value is chosen by i % 5. For example, index 6 gives 6 % 5 = 1, so it uses 48.
        for (int i = 0, len = chars.length; i < len; i++) {
            ch = chars[i];
            chars[i] = (char) (ch ^ (char) (i % 5 == 0 ? 21 : i % 5 == 1 ? 48 : i % 5 == 2 ? 72 : i % 5 == 3 ? 18 : 20));
        }
        return new String(chars).intern();
    }
}

/*
 * Exports the PGP key ring shown in the selected key tab to ASCII-armored files named in a
 * KeyEntryPanel dialog. actionPerformed finds the ring, then repeats the dialog until exportKeys
 * succeeds or the user cancels. A public ring is written unchanged to the import file name. A
 * secret ring is first written to the key file, re-encrypted under the entered password, and then
 * its public part, rebuilt by a PGPKeyRingGenerator, goes to the import file name. Each writer
 * returns false on failure so that the dialog opens again.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.util.gui.tools.Confirmation;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class ExportKeyAction extends ContextAction {

    private final PgpKeyringPanel tabs;
    private final Logger logger;

    private static final String[] labels = {decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars(""))};


    public ExportKeyAction(EventContext context, PgpKeyringPanel tabs) {
        super(context, labels[5], labels[7]);
        Assert.notNull(tabs);
        this.tabs = tabs;
        this.logger = Logger.getLogger(labels[6]);
    }

    public void actionPerformed(ActionEvent event) {
        Object keyRing = getSelectedKey();
        if (keyRing == null) {
            return;
        }
        // Passes true only when the selected ring is a PGPSecretKeyRing.
        KeyEntryPanel entryPanel = new KeyEntryPanel(this.context, keyRing instanceof PGPSecretKeyRing);

        StandardDialog dialog = new StandardDialog(null, new StringResource(this.context, labels[4]).toString(), entryPanel, context);
        // Each confirmed dialog retries the export with the current entries. A false result, such
        // as a declined overwrite or a logged exception, shows the dialog again, and cancelling
        // ends the loop.
        while (dialog.confirm()) {
            if (exportKeys(keyRing, entryPanel.getKeyFileName(), entryPanel.getPassword(), entryPanel.getImportFileName())) {
                return;
            }
        }
    }

    private Object getSelectedKey() {
        JPanel selectedPanel = this.tabs.getSelectedPanel();
        if ((selectedPanel instanceof PublicKeyDetailsPanel)) {
            return ((PublicKeyDetailsPanel) selectedPanel).getKeyRing();
        }
        if ((selectedPanel instanceof SecretKeyDetailsPanel)) {
            return ((SecretKeyDetailsPanel) selectedPanel).getKeyRing();
        }
        return null;
    }

    private boolean exportKeys(Object keyRing, String keyFileName, char[] password, String importFileName) {
        if ((keyRing instanceof PGPSecretKeyRing)) {
            PGPSecretKeyRing secretKeyRing = (PGPSecretKeyRing) keyRing;
            // && fixes the order: the public part is written only after the re-encrypted secret
            // ring was written, and if the first write fails the second is skipped.
            return (exportSecretRing(secretKeyRing, keyFileName, password)) && (exportSecretRingPlain(secretKeyRing, importFileName));
        }
        PGPPublicKeyRing publicKayRing = (PGPPublicKeyRing) keyRing;
        // For public rings the key file name and the password are ignored; only the import file
        // name is used.
        return exportPublicRing(publicKayRing, importFileName);
    }

    private boolean exportSecretRing(PGPSecretKeyRing keyRing, String filename, char[] password) {
        boolean _inner = PgpKeyringPanel.instanceCount != 0;
        // An invalid file name counts as success, so this target is skipped and exportKeys goes on
        // to the next one.
        if (!StringTools.isValidString(filename)) {
            return true;
        }
        FileOutputStream output = null;
        ArmoredOutputStream armoredOutput = null;
        try {
            // A declined overwrite returns false, which reopens the dialog.
            if (!canWriteTo(filename)) {
                return false;
            }
            output = new FileOutputStream(filename);
            armoredOutput = new ArmoredOutputStream(output);
            // Re-parsing the encoded bytes gives a separate ring, so the keys replaced below are
            // swapped only in thisKeyRing and not in the ring held by the tab.
            PGPSecretKeyRing thisKeyRing = new PGPSecretKeyRing(keyRing.getEncoded());
            Iterator keys = thisKeyRing.getSecretKeys();
            while (keys.hasNext()) {
                PGPSecretKey secretKey = (PGPSecretKey) keys.next();
                // Each key is unlocked with a null passphrase and locked again with the entered
                // password. insertSecretKey then replaces the key that has the same key ID in the
                // copied ring.
                secretKey = PGPSecretKey.copyWithNewPassword(secretKey, null, password, 0, new SecureRandom(), labels[1]);
                thisKeyRing = PGPSecretKeyRing.insertSecretKey(thisKeyRing, secretKey);
                if (_inner) {
                    break;
                }
            }
            thisKeyRing.encode(armoredOutput);
            return true;
        } catch (Exception e) {
            this.logger.log(Level.WARNING, labels[8], e);
            return false;
        } finally {
            // The armored stream is closed before the file stream so that its armor trailer still
            // reaches the file.
            IOTools.close(armoredOutput);
            IOTools.close(output);
        }
    }

    private boolean exportPublicRing(PGPPublicKeyRing keyRing, String filename) {
        if (!StringTools.isValidString(filename)) {
            return true;
        }
        FileOutputStream output = null;
        ArmoredOutputStream armoredOutput = null;
        try {
            if (!canWriteTo(filename)) {
                return false;
            }
            output = new FileOutputStream(filename);
            armoredOutput = new ArmoredOutputStream(output);
            keyRing.encode(armoredOutput);
            return true;
        } catch (Exception e) {
            this.logger.log(Level.WARNING, labels[0], e);
            return false;
        } finally {
            IOTools.close(armoredOutput);
            IOTools.close(output);
        }
    }

    // Writes the public part of a secret key ring: the master key plus every further key as a subkey.
    private boolean exportSecretRingPlain(PGPSecretKeyRing keyRing, String importFileName) {
        int keyId;
        boolean _inner = PgpKeyringPanel.instanceCount != 0;
        if (!StringTools.isValidString(importFileName)) {
            return true;
        }
        FileOutputStream fileOutput = null;
        ArmoredOutputStream output = null;
        try {
            fileOutput = new FileOutputStream(importFileName);
            output = new ArmoredOutputStream(fileOutput);
            PGPSecretKey masterSecret = keyRing.getSecretKey();
            // The master private key is extracted with a null passphrase and the same provider
            // value, labels[1], that is used for every other key operation here.
            PGPPrivateKey masterPrivateKey = masterSecret.extractPrivateKey(null, labels[1]);
            PGPKeyPair masterKeyPair = new PGPKeyPair(keyRing.getPublicKey(), masterPrivateKey);
            // The generator starts from the master key pair and its first user ID. A ring with no
            // user IDs makes next() throw, which lands in the catch block and returns false.
            PGPKeyRingGenerator generator = new PGPKeyRingGenerator(16, masterKeyPair, masterKeyPair.getPublicKey().getUserIDs().next().toString(), 0, null, true, null, null, new SecureRandom(), labels[1]);
            keyId = 0;
            Iterator keys = keyRing.getSecretKeys();
            while (keys.hasNext()) {
                PGPSecretKey secretKey = (PGPSecretKey) keys.next();
                keyId++;
                // keyId counts keys in ring order. The first key is the master, which the
                // generator already holds, so it is skipped and the second, third and later keys
                // become subkeys.
                if (keyId == 1) {
                    continue;
                }
                PGPPrivateKey privateKey = secretKey.extractPrivateKey(null, labels[1]);
                PGPKeyPair keyPair = new PGPKeyPair(secretKey.getPublicKey(), privateKey);
                generator.addSubKey(keyPair);
                if (_inner) {
                    break;
                }
            }
            // Only the public ring is generated and encoded, so no private key material is written
            // to the import file.
            PGPPublicKeyRing publicKeyRing = generator.generatePublicKeyRing();
            publicKeyRing.encode(output);
            return true;
        } catch (Exception e) {
            this.logger.log(Level.WARNING, labels[0], e);
            return false;
        } finally {
            IOTools.close(output);
            IOTools.close(fileOutput);
        }
    }

    private boolean canWriteTo(String filename) {
        File destinationFile = new File(filename);
        if (destinationFile.exists()) {
            // An existing file triggers a confirmation that shows its absolute path; a missing
            // file returns true without asking.
            return confirmOverwrite(destinationFile.getAbsolutePath());
        }
        return true;
    }

    private boolean confirmOverwrite(String keyFileName) {
        return new Confirmation(this.context, labels[3], labels[2]).show(keyFileName);
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is flipped against a fixed value first; longer inputs are left
            // for decode alone.
            chars[0] = ((char) (chars[0] ^ 0x6F));
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            // i % 5 picks the key value, so position 7 uses case 2 and position 4 takes the
            // default return.
            chars[i] = ((char) (chars[i] ^ getInputStringEncrypt(i % 5)));
        }
        return new String(chars).intern();
    }

    private static int getInputStringEncrypt(int index) {
        switch (index) {
            case 0:
                return 76;
            case 1:
                return 116;
            case 2:
                return 32;
            case 3:
                return 90;
        }
        return 111;
    }
}

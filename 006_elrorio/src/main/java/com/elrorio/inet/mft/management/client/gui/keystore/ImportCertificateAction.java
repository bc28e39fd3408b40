/*
 * Replaces the certificate chain of the key pair selected in a KeyPairPanel with a chain loaded
 * through a CertificateChainImportPanel dialog. Nothing happens when no CertificateNode is
 * selected. The dialog is shown in a loop: cancelling ends the loop, and any import failure is
 * reported before the dialog is shown again, so the user can retry until a chain is accepted. A
 * chain is accepted only if the public key of its first certificate equals the selected key pair's
 * public key.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.util.gui.tools.Notification;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.cert.Certificate;

final class ImportCertificateAction extends ContextAction {

    private static final String actionName = decodeString(xorChars(""));
    private static final String actionDescription;
    private static final String dialogTitle;
    private static final String errorTitle;
    private static final String errorPrefix;
    private static final String noCertificateMessage = decodeString(xorChars(""));
    private static final String keyMismatchMessage;
    /**
     * Supplies the selected entry; the constructor rejects a null panel through Assert.notNull.
     */
    private final KeyPairPanel panel;

    static {
        actionDescription = decodeString(xorChars(""));
        keyMismatchMessage = decodeString(xorChars(""));
        dialogTitle = decodeString(xorChars(""));
        errorPrefix = decodeString(xorChars(""));
        errorTitle = decodeString(xorChars(""));
    }

    public ImportCertificateAction(EventContext context, KeyPairPanel panel) {
        super(context, actionName, actionDescription);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        CertificateNode node = panel.getSelectedEntry();
        if (node == null) {
            return;
        }
        CertificateChainImportPanel importPanel = new CertificateChainImportPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), importPanel, context);
        // The same dialog and import panel are reused on each retry, so the user's earlier inputs
        // remain in place.
        while (true) {
            if (showDialog(dialog)) {
                break;
            }
            try {
                Certificate[] chain = fetchCertificateChain(importPanel.getImporters(), node.getKeyPairRecord());
                node.setCertificates(chain);
                break;
            } catch (Throwable ex) {
                showError(ex);
            }
        }
    }

    /**
     * Disposes the dialog once it is no longer visible, then returns true when the user cancelled.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * For example, if importer 0 throws and importer 1 returns a chain, importer 2 is never
     * called. An empty importers array, or one where no importer yields a chain, ends in an
     * IOException carrying noCertificateMessage.
     */
    private Certificate[] fetchCertificateChain(CertificateChainImporter[] importers, KeyPairRecord keyPair) throws IOException {
        Certificate[] chain = null;
        // The first importer that yields a chain wins; failing importers are skipped.
        for (int i = 0; i < importers.length && chain == null; i++) {
            try {
                chain = importers[i].getCertificateChain();
            } catch (IOException e) {
            }
        }
        if (chain == null) {
            throw new IOException(new StringResource(context, noCertificateMessage).toString());
        }
        // chain[0] is compared with the key pair's public key. An empty array returned by an
        // importer fails here with ArrayIndexOutOfBoundsException, which actionPerformed reports
        // like any other error.
        if (!keyPair.getPublic().equals(chain[0].getPublicKey())) {
            throw new IOException(new StringResource(context, keyMismatchMessage).toString());
        }
        return chain;
    }

    /**
     * Falls back to toString when the throwable has no message, so the notification always has
     * some text.
     */
    private void showError(Throwable throwable) {
        Notification notification = new Notification(context, errorTitle, errorPrefix, 0);
        notification.show(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
    }

    /**
     * Only a one-character input is changed, by a fixed XOR, before decodeString applies its own
     * key.
     */
    private static char[] xorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x45;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char chars[]) {
        char ac[] = chars;
        // The key cycles by position: index 3 uses 120, and index 8 uses 120 again, because 8 % 5
        // = 3.
        for (int idx = 0; ac.length > idx; idx++) {
            int key;
            switch (idx % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 69;
                    break;
            }
            ac[idx] = (char) (ac[idx] ^ key);
        }

        return new String(ac).intern();
    }


}

/*
 * Wraps a TransferPanel in a StandardDialog of fixed size. It is built from certificate, public
 * key and key pair maps, a key material store and an excludeKeyPairs array, all of which go to the
 * panel. Each getter asks the panel for its current value.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.KeyMaterialStore;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public final class TransferDialog extends StandardDialog {

    public TransferDialog(
            EventContext context,
            CertificateMap certificates,
            PublicKeyMap keys,
            KeyPairMap keyPairs,
            KeyMaterialStore config,
            String[] excludeKeyPairs) {
        // The title is a resource looked up through the static title key, which class
        // initialization sets before this constructor runs.
        super(null,
              (new StringResource(context, title)).toString(),
              new TransferPanel(context, certificates, keys, keyPairs, config, excludeKeyPairs),
              context);
        // Clears the inherited packed flag and sets a fixed size of 700 by 500 in its place.
        super.packed = false;
        super.setSize(700, 500);
    }

    public CertificateMap getCertificateMap() {
        // The cast relies on content holding the TransferPanel passed in the constructor. The same
        // holds for the other three getters.
        return ((TransferPanel) super.content).getCertificateMap();
    }

    public PublicKeyMap getPublicKeyMap() {
        return ((TransferPanel) super.content).getPublicKeyMap();
    }

    public KeyPairMap getKeyPairMap() {
        return ((TransferPanel) super.content).getKeyPairMap();
    }

    public KeyMaterialStore getConfig() {
        return ((TransferPanel) super.content).getConfig();
    }
    
    /**
     * Only a one-character input is XORed here, with 56; longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String string) {
        char chars[] = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 56;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, cycling through 34, 6,
     * 73, 78 and 56, and returns the interned result.
     */
    private static String decode(char chars[]) {
        char arraychar[] = chars;
        for (int i = 0, j = ((char[]) (arraychar)).length; i < j; i++) {
            char c = arraychar[i];
            int k = i % 5;
            int l;
            switch (k) {
            case 0:
                l = 34;
                break;
            case 1:
                l = 6;
                break;
            case 2:
                l = 73;
                break;
            case 3:
                l = 78;
                break;
            default:
                l = 56;
            }
            arraychar[i] = (char) (c ^ l);
        }

        return new String(chars).intern();
    }

    private static final String title = decode(toXorChars(""));
}

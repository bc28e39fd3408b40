/*
 * Base class for PGP workflow actions, giving subclasses key lookup helpers and a single shared
 * PGPFactory. Each find method returns null for an alias that fails StringTools.isValidString.
 * Otherwise it strips a public or secret prefix with stripAlias and asks a KeyRingLoader built for
 * the action's domain for the matching key or ring. The static block sets the two alias prefixes,
 * the passphrase characters and the factory once, and subclasses read FACTORY and PASSWORD
 * directly.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.PGPFactory;
import com.elrorio.Settings;
import com.elrorio.inet.mft.common.KeyRingLoader;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.StringTools;

import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public abstract class PGPAction extends AbstractAction {
    
    protected final static PGPFactory FACTORY;
    public final static String SECRET_KEY_PREFIX;
    public final static String PUBLIC_KEY_PREFIX;
    /**
     * Kept as a char array because FACTORY.createDecryptor takes the passphrase in that form; one
     * array is shared by every subclass instance.
     */
    protected static final char[] PASSWORD;

    static {
        final String[] strings = decodeStrings(new String[]{
            "",
            "",
            "",
        });
        PUBLIC_KEY_PREFIX = strings[0];
        SECRET_KEY_PREFIX = strings[1];
        PASSWORD = strings[2].toCharArray();
        // A Settings instance is assigned as the PGPFactory, so one factory object serves all PGP
        // actions loaded in the JVM.
        FACTORY = new Settings();
    }

    protected PGPPublicKey findEncryptionKey(String alias) {
        if (!StringTools.isValidString(alias)) {
            return null;
        }
        // A new KeyRingLoader is built for every lookup from the inherited domain field; this
        // class keeps nothing between calls.
        KeyRingLoader keyRingLoader = new KeyRingLoader(domain);
        return keyRingLoader.getKeyStore().getKeyRings().getPublicKey(stripAlias(alias));
    }

    protected PGPSecretKeyRing findDecryptionKeys(String alias) throws Exception {
        if (!StringTools.isValidString(alias)) {
            return null;
        }
        KeyRingLoader keyRingLoader = new KeyRingLoader(domain);
        return keyRingLoader.getKeyStore().getKeyRings().getSecretKeyRing(stripAlias(alias));
    }

    protected PGPSecretKey findSigningKey(String alias) throws Exception {
        boolean flowFlag = AbstractRemoteAction.flowFlag;
        if (!StringTools.isValidString(alias)) {
            return null;
        }
        KeyRingLoader keyRingLoader = new KeyRingLoader(domain);
        PGPSecretKeyRing keyRing = keyRingLoader.getKeyStore().getKeyRings().getSecretKeyRing(stripAlias(alias));
        if (keyRing == null) {
            return null;
        }
        // Keys are tested in the ring's iterator order and the first one whose isSigningKey is
        // true is returned; when AbstractRemoteAction.flowFlag is set only the first key is
        // tested. The result is null when the alias is blank, no ring matches or no tested key can
        // sign.
        Iterator secretKeys = keyRing.getSecretKeys();
        while (secretKeys.hasNext()) {
            PGPSecretKey secretKey = (PGPSecretKey) secretKeys.next();
            if (secretKey.isSigningKey()) {
                return secretKey;
            }
            if (flowFlag) {
                break;
            }
        }
        return null;
    }

    protected PGPPublicKeyRing findVerificationKeys(String alias) {
        if (!StringTools.isValidString(alias)) {
            return null;
        }
        KeyRingLoader keyRingLoader = new KeyRingLoader(domain);
        return keyRingLoader.getKeyStore().getKeyRings().getPublicKeyRing(stripAlias(alias));
    }

    /**
     * Removes at most one prefix, testing the public prefix first. For example, PUBLIC_KEY_PREFIX
     * + "backup" becomes "backup", and an alias with neither prefix comes back unchanged.
     */
    protected String stripAlias(String alias) {
        if (alias.startsWith(PUBLIC_KEY_PREFIX)) {
            alias = alias.substring(PUBLIC_KEY_PREFIX.length());
        } else if (alias.startsWith(SECRET_KEY_PREFIX)) {
            alias = alias.substring(SECRET_KEY_PREFIX.length());
        }
        return alias;
    }

    /**
     * Returns the key's first user ID, or an empty string when the key has none, so callers never
     * get null from here.
     */
    protected String getUserId(PGPPublicKey publicKey) {
        final Iterator ids = publicKey.getUserIDs();
        return ids.hasNext() ? (String) ids.next() : "";
    }

    /**
     * XORs every character with a mask chosen by its index modulo 5 and interns the result.
     * Writing the default branch first does not change which mask index 4 gets.
     */
    private static String[] decodeStrings(String[] encodedStrings) {
        String[] decoded = new String[encodedStrings.length];
        for (int i = 0, encodedStringsLength = encodedStrings.length; i < encodedStringsLength; i++) {
            char[] chars = toChars(encodedStrings[i]);
            for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
                int mask;
                switch (j % 5) {
                default:
                    mask = 0x26;
                    break;
                case 0:
                    mask = 0x73;
                    break;
                case 1:
                    mask = 0x28;
                    break;
                case 2:
                    mask = 0x1D;
                    break;
                case 3:
                    mask = 0x64;
                    break;
                }

                chars[j] ^= mask;
                
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    private static char[] toChars(String s) {
        final char[] chars = s.toCharArray();
        // A lone character gets the index-4 mask here before the loop applies the index-0 mask to
        // it.
        if (chars.length == 1) {
            char c = chars[0];
            c = (char) (c ^ 0x26);
            chars[0] = c;
        }
        return chars ;
    }
}

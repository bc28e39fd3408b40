/*
 * Resolves configured PGP key aliases against the current domain's PGP key store, for workflow
 * actions that encrypt, decrypt, sign or verify. Each lookup returns null when the alias is unset,
 * so every key setting stays optional. Otherwise it strips one known prefix from the alias and
 * asks the store for the matching public or secret ring. Ring lookups hand back the whole ring.
 * Key lookups walk the ring and return the first encryption or signing key they reach. Subclasses
 * pass these results to the shared processor factory to build encryptors and decryptors.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.common.DomainServices;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.DefaultPgpProcessorFactory;
import com.elrorio.util.StringTools;
import com.elrorio.PgpProcessorFactory;

import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public abstract class PGPAction extends AbstractAction {

    /**
     * Alias prefixes recognised by stripAlias, with the public prefix tested before the secret
     * one.
     */
    public static final String SECRET_KEY_PREFIX = decryptString(toXorChars(""));
    public static final String PUBLIC_KEY_PREFIX = decryptString(toXorChars(""));
    
    /**
     * One factory, held in a static field, shared by every PGP action instance and used to create
     * the encryptors and decryptors.
     */
    protected static final PgpProcessorFactory FACTORY = new DefaultPgpProcessorFactory();

    /**
     * Returns the first public key in the named ring that reports isEncryptionKey. It returns null
     * when the alias is unset, when the store has no ring for the stripped alias, or when no
     * examined key qualifies.
     */
    protected PGPPublicKey findEncryptionKey(String alias) {
        boolean stopEarly = AbstractRemoteAction.stopEarly;
        if (!StringTools.isValidString(alias)) {
            return null; // not set - this is allowed
        }
        // DomainServices is built fresh on each call from the inherited domain, so the store
        // consulted is that of the action's domain at call time.
        PGPPublicKeyRing pkRing = new DomainServices(domain).getSecurityServices().getPgpKeyStore()
                .getPublicKeyRing(stripAlias(alias));
        if (pkRing == null) {
            return null;
        }
        for (Iterator i = pkRing.getPublicKeys(); i.hasNext(); ) {
            PGPPublicKey key = (PGPPublicKey)i.next();
            if (key.isEncryptionKey()) {
                return key;
            }
            if (stopEarly) {
                break;
            }
        }
        return null;
    }

    /**
     * Hands back the whole secret ring rather than one key, and execute passes the ring straight
     * to the factory. Null means either an unset alias or no ring stored under the stripped name.
     */
    protected PGPSecretKeyRing findDecryptionKeys(String alias) throws Exception {
        if (!StringTools.isValidString(alias)) {
            return null; // not set - this is allowed
        }
        return new DomainServices(domain).getSecurityServices().getPgpKeyStore()
                .getSecretKeyRing(stripAlias(alias));
    }

    /**
     * Mirrors findEncryptionKey on the secret ring: it returns the first key reporting
     * isSigningKey, or null for an unset alias, a missing ring or no qualifying key.
     */
    protected PGPSecretKey findSigningKey(String alias) throws Exception {
        boolean stopEarly = AbstractRemoteAction.stopEarly;
        if (!StringTools.isValidString(alias)) {
            return null; // not set - this is allowed
        }
        PGPSecretKeyRing skRing = new DomainServices(domain).getSecurityServices().getPgpKeyStore()
                .getSecretKeyRing(stripAlias(alias));
        if (skRing == null) {
            return null;
        }
        for (Iterator i = skRing.getSecretKeys(); i.hasNext(); ) {
            PGPSecretKey key = (PGPSecretKey)i.next();
            if (key.isSigningKey()) {
                return key;
            }
            if (stopEarly) {
                break;
            }
        }
        return null;
    }

    /**
     * Returns the whole public ring used to check signatures, or null when the alias is unset or
     * unknown to the store.
     */
    protected PGPPublicKeyRing findVerificationKeys(String alias) {
        if (!StringTools.isValidString(alias)) {
            return null; // not set - this is allowed
        }
        return new DomainServices(domain).getSecurityServices().getPgpKeyStore().getPublicKeyRing(
                stripAlias(alias));
    }

    /**
     * Removes at most one prefix, so PUBLIC_KEY_PREFIX + "name" becomes "name", and an alias with
     * neither prefix comes back unchanged. The alias must be non-null; callers ensure this by
     * checking isValidString first.
     */
    protected String stripAlias(String alias) {
        if (alias.startsWith(PUBLIC_KEY_PREFIX)) {
            return alias.substring(PUBLIC_KEY_PREFIX.length());
        } else if (alias.startsWith(SECRET_KEY_PREFIX)) {
            return alias.substring(SECRET_KEY_PREFIX.length());
        }
        return alias;
    }

    /**
     * Takes only the first user ID the key lists, and returns an empty string when it lists none,
     * so callers always get a non-null identity string.
     */
    protected String getUserId(PGPPublicKey key) {
        Iterator i = key.getUserIDs();
        return (i.hasNext() ? (String)i.next() : "");
    }
    
    // Undoes the XOR masking of the string constants.
    private static char[] toXorChars(String t) {
        // Only a one-character input is changed here; any other length passes through untouched to
        // decryptString.
        char[] data = t.toCharArray();
        if (data.length == 1) data[0] ^= '#';
        return data;
    }

    /**
     * XORs each char with a five-entry cycle chosen by index modulo 5. Index 7, for example, gives
     * 7 % 5 = 2, the third case. It rewrites the array in place and interns the result, so equal
     * constants share one String instance.
     */
    private static String decryptString(char[] data) {
        int ofs = 0;
        for (int i = 0, len = data.length; len > i; i++) {
            int c;
            switch ((i) % 5) {
                case 0: c = 'J'; break;
                case 1: c = 'q'; break;
                case 2: c = ';'; break;
                case 3: c = '\t'; break;
                default: c = '#'; break;
            }
            data[ofs++] = (char)(data[i] ^ c);
        }
        return new String(data).intern();
    }

}

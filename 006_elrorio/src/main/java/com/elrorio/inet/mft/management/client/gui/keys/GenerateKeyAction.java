/*
 * Creates a new OpenPGP secret key ring from a dialog and adds it to the keyring panel.
 * actionPerformed shows a KeyGenerationPanel and shows it again until the user cancels or
 * saveNewKey succeeds. saveNewKey builds the user ID and calls generateRing, which makes either a
 * single RSA key ring or a DSA ring with an ElGamal encryption subkey. It then rejects IDs the
 * store already holds. Every key pair comes from generateKeyPair through the JCA KeyPairGenerator,
 * and the provider name is taken from the shared string table.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.spec.ElGamalParameterSpec;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public class GenerateKeyAction extends ContextAction {

    /**
     * The ring's destination, which is also queried for duplicate IDs. The constructor asserts it
     * is non-null.
     */
    private final PgpKeyringPanel keyStore;
    private final Logger log;

    public GenerateKeyAction(EventContext context, PgpKeyringPanel keyStore) {
        super(context, strings[8], strings[9]);
        Assert.notNull(keyStore);
        this.keyStore = keyStore;
        this.log = Logger.getLogger(strings[10]);
    }

    public void actionPerformed(ActionEvent event) {
        KeyGenerationPanel panel = new KeyGenerationPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[7]).toString(), panel, context);
        // A failed save returns false, so the same panel, with the user's entries still in it, is
        // confirmed again. Only cancelling or a successful save leaves the loop.
        while (true) {
            if (!dialog.confirm()) break;
            if (saveNewKey(panel.getName(), panel.getEmail(), panel.getAlgorithm(), panel.getKeySize())) break;
        }
    }

    private boolean saveNewKey(String name, String email, String algo, int keySize) {
        try {
            // With an email, the ID is the name, a separator string and the email. An empty email
            // leaves just the name.
            String id = email.length() > 0
                    ? new StringBuffer().append(name).append(strings[4]).append(email).append("").toString()
                    : name;
            // The ring is generated before the duplicate check. On a duplicate, the new ring is
            // dropped and false reopens the dialog.
            PGPSecretKeyRing ring = generateRing(algo, keySize, id);
            if (keyStore.hasEntry(id)) {
                showDuplicate(id);
                return false;
            }
            keyStore.addSecretKeyRing(id, ring);
            return true;
        } catch (Exception e) {
            log.log(Level.WARNING, strings[3], e);
            new Notification(context, strings[6], strings[5]).show(e.getMessage());
            return false;
        }
    }

    private PGPSecretKeyRing generateRing(String algo, int keySize, String id) throws Exception {
        // The match ignores case. Any other algorithm name falls through to the DSA path rather
        // than raising an error.
        if (algo.equalsIgnoreCase(strings[2])) return generateRsaRing(keySize, id);
        return generateDsaRing(keySize, id);
    }

    private PGPSecretKeyRing generateRsaRing(int keySize, String id) throws Exception {
        PGPKeyPair keyPair = new PGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL,
                generateKeyPair(strings[2], null, keySize), new Date(), strings[1]);
        // One general-purpose RSA key signs and encrypts, so no subkey is added.
        // SymmetricKeyAlgorithmTags.NULL with a null passphrase stores the secret key without
        // passphrase protection.
        PGPKeyRingGenerator generator = new PGPKeyRingGenerator(PGPSignature.DEFAULT_CERTIFICATION,
                keyPair, id, SymmetricKeyAlgorithmTags.NULL, null, true, null, null, new SecureRandom(), strings[1]);
        return generator.generateSecretKeyRing();
    }

    private PGPSecretKeyRing generateDsaRing(int keySize, String id) throws Exception {
        PGPKeyPair keyPair = new PGPKeyPair(PublicKeyAlgorithmTags.DSA,
                generateKeyPair(strings[0], null, keySize), new Date(), strings[1]);
        PGPKeyRingGenerator generator = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION,
                keyPair, id, SymmetricKeyAlgorithmTags.NULL, null, true, null, null, new SecureRandom(), strings[1]);
        // The DSA primary key can only sign, so an ElGamal subkey is added to carry encryption.
        generator.addSubKey(createElGamalSubKey());
        return generator.generateSecretKeyRing();
    }

    private PGPKeyPair createElGamalSubKey() throws Exception {
        // The ElGamal group uses fixed hex values of g and p from the string table rather than
        // generated ones. The key size is therefore passed as 0, and only the parameter spec
        // initialises the generator.
        BigInteger g = new BigInteger(strings[12], 16);
        BigInteger p = new BigInteger(strings[13], 16);
        ElGamalParameterSpec parameterSpec = new ElGamalParameterSpec(p, g);
        return new PGPKeyPair(PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT,
                generateKeyPair(strings[14], parameterSpec, 0), new Date(), strings[1]);
    }

    private KeyPair generateKeyPair(String algo, AlgorithmParameterSpec parameterSpec, int keySize) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algo, strings[1]);
        // Callers pass either a spec with size 0 (ElGamal) or a size with a null spec (RSA, DSA).
        // If both were given, the later initialize call would take effect.
        if (parameterSpec != null) generator.initialize(parameterSpec);
        if (keySize != 0) generator.initialize(keySize);
        return generator.generateKeyPair();
    }

    private void showDuplicate(String id) {
        // The notification shows the clashing ID, so the user knows which name to change.
        new Notification(context, strings[6], strings[11]).show(id);
    }

    /**
     * Holds strings used by index throughout the class. Each entry passes through encodeChars and
     * then decodeString once, when the class loads.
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
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
    };
    /**
     * Only a one-character input has its character XORed with 11. Empty and longer inputs come
     * back unchanged.
     */
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 11;
        }
        return chars;
    }
    // XORs each character with a five-value repeating key
    private static String decodeString(char[] chars) {
        char ch;
        // The key value is chosen by i % 5. For example, index 7 gives 7 % 5 = 2, so it uses 22.
        // Interning lets equal entries share one String instance.
        for (int i = 0, len = chars.length; i < len; i++) {
            ch = chars[i];
            chars[i] = (char) (ch ^ (char) (i % 5 == 0 ? 104 : i % 5 == 1 ? 25 : i % 5 == 2 ? 22 : i % 5 == 3 ? 113 : 11));
        }
        return new String(chars).intern();
    }
}

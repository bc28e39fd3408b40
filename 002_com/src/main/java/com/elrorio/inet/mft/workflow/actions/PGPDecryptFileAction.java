/*
 * Decrypts a PGP file to a destination file as a workflow action, optionally with a verification
 * key ring. execute resolves the output path with createDestinationFile and adjustExtension, then
 * looks up the secret and public key rings through the PGPAction helpers. It hands both rings,
 * with the shared passphrase, to a decryptor from FACTORY. Afterwards it may delete the source and
 * records both paths in resultMessage. Unlike the move actions, these setters store whatever value
 * they are given without checking it.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.reflection.types.PathField;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PGPDecryptFileAction extends PGPAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String[] EXTENSIONS;
    private static final String ADDED_EXTENSION;
    // parts of the result message
    private static final String[] STRINGS;

    static {
        final String[] strings = decodeStrings(new String[]{
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
        });
        // Appended to a file name that ends with neither entry of EXTENSIONS.
        ADDED_EXTENSION = strings[0];
        DESCRIPTION = strings[1];
        STRINGS = new String[]{strings[9], strings[10]};
        // Six descriptors: a FileField, a PathField, two ChoiceFields, a BooleanField and the
        // inherited LOG_ACTION_DESCRIPTOR; only the first is given true as its second argument.
        DESCRIPTORS = new PropertyDescriptor[]{
            (new PropertyDescriptor(strings[2], true, new FileField())),
            (new PropertyDescriptor(strings[3], false, new PathField())),
            new PropertyDescriptor(strings[4], false,
                new ChoiceField(true)),
            new PropertyDescriptor(strings[5], false,
                new ChoiceField(true)),
            new PropertyDescriptor(strings[6], false,
                new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
        };
        // adjustExtension tests these in array order, so if one entry is a suffix of the other,
        // the first listed wins.
        EXTENSIONS = new String[]{
            strings[7], strings[8]
        };
    }

    private String file;
    private String destination;
    /**
     * Holds a key alias that may carry the public or secret prefix; stripAlias removes it at
     * lookup time.
     */
    private String privateDecryptionKey;
    private String verificationKey;
    private boolean deleteSource;

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getPrivateDecryptionKey() {
        return privateDecryptionKey;
    }

    public void setPrivateDecryptionKey(String privateDecryptionKeyAlias) {
        this.privateDecryptionKey = privateDecryptionKeyAlias;
    }

    public String getVerificationKey() {
        return verificationKey;
    }

    public void setVerificationKey(String verificationKeyAlias) {
        this.verificationKey = verificationKeyAlias;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    @Override
    protected void execute() throws Exception {
        boolean flowFlag = AbstractRemoteAction.flowFlag;
        File source = new File(this.file);
        File destination = createDestinationFile(source, this.destination);
        // Either ring is null when its alias is blank, and that null goes straight into
        // createDecryptor.
        PGPSecretKeyRing secretKeyRing = findDecryptionKeys(privateDecryptionKey);
        PGPPublicKeyRing publicKeyRing = findVerificationKeys(verificationKey);
        FACTORY.createDecryptor(secretKeyRing, PASSWORD, publicKeyRing)
            .decrypt(source, destination);
        // Runs only after decrypt returns, so a decryption that throws never removes the source;
        // the boolean result of delete is ignored.
        if (deleteSource) {
            source.delete();
        }

        resultMessage = STRINGS[1] + source.getAbsolutePath() + STRINGS[0] + destination.getAbsolutePath();
        if (Event.flowFlag) {
            AbstractRemoteAction.flowFlag = !flowFlag;
        }
    }

    /**
     * A blank destination puts the output next to the source, and an existing directory receives
     * the output under the adjusted source name. Any other value is used as the output file path
     * as given. For example, with no destination, source /in/a + EXTENSIONS[0] decrypts to /in/a.
     */
    private File createDestinationFile(File source, String destination) {
        if (!StringTools.isValidString(destination)) {
            // getParent is null for a bare file name; File then uses the child alone, which
            // resolves against the working directory.
            return new File(source.getParent(), adjustExtension(source.getName()));
        }
        File file = new File(destination);
        // isDirectory is false for a path that does not exist yet, so a missing directory is
        // treated as an output file name.
        return file.isDirectory() ? new File(file, adjustExtension(source.getName())) : file;
    }

    /**
     * Strips the first matching suffix from EXTENSIONS; a name that matches none gets
     * ADDED_EXTENSION appended instead. When AbstractRemoteAction.flowFlag is set, only
     * EXTENSIONS[0] is tested.
     */
    private String adjustExtension(String name) {
        boolean flowFlag = AbstractRemoteAction.flowFlag;
        for (int i = 0; i < EXTENSIONS.length; i++) {
            String extension = EXTENSIONS[i];
            if (name.endsWith(extension)) {
                return name.substring(0, name.length() - extension.length());
            }
            if (flowFlag) {
                break;
            }
        }
        return name + ADDED_EXTENSION;
    }

    /**
     * Five masks cycled by character index modulo 5; each result is interned and the output keeps
     * the input order.
     */
    private static String[] decodeStrings(String[] encodedStrings) {
        String[] decoded = new String[encodedStrings.length];
        for (int i = 0, encodedStringsLength = encodedStrings.length; i < encodedStringsLength; i++) {
            char[] chars = toChars(encodedStrings[i]);
            for (int j = 0, charsLength = chars.length; j < charsLength; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 0x4A;
                        break;
                    case 1:
                        mask = 0x41;
                        break;
                    case 2:
                        mask = 0x43;
                        break;
                    case 3:
                        mask = 0x3A;
                        break;
                    default:
                        mask = 0x79;
                }
                chars[j] ^= mask;
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    private static char[] toChars(String s) {
        final char[] chars = s.toCharArray();
        // A single character gets the index-4 mask here and the index-0 mask again in the loop.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x79);
        }
        return chars;
    }

}

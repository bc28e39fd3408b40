/*
 * Decrypts one PGP file and writes the result either beside the source or at a configured path.
 * The workflow sets the bean properties described by DESCRIPTORS. execute then picks the output
 * file, loads the secret ring and the verification ring by alias through PGPAction, and runs a
 * decryptor from the shared factory. The source file can be removed afterwards, and a message
 * naming both paths is left in resultMessage.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PathField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PGPDecryptFileAction extends PGPAction {

    private static final String DESCRIPTION      = decryptString(toXorChars(""));
    /**
     * Suffix appended by adjustExtension when the input name ends with none of EXTENSIONS.
     */
    private static final String ADDED_EXTENSION  = decryptString(toXorChars(""));
    /**
     * Pieces of the result message; execute uses index 1 before the source path and index 0
     * between the source and destination paths.
     */
    private static final String[] STRINGS = {
        decryptString(toXorChars("")),
        decryptString(toXorChars(""))
    };

    /**
     * Suffixes tested in array order; the first one the file name ends with is cut off to form the
     * output name.
     */
    private static final String[] EXTENSIONS = {
        decryptString(toXorChars("")),
        decryptString(toXorChars(""))
    };
    /**
     * Editable settings: one required file entry, then an optional path, two optional choice
     * entries and one optional boolean, followed by the shared log descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decryptString(toXorChars("")), true, new FileField()),
            new PropertyDescriptor(decryptString(toXorChars("")), false, new PathField()),
            new PropertyDescriptor(decryptString(toXorChars("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decryptString(toXorChars("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decryptString(toXorChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };

    private String file;
    private String destination;
    private String privateDecryptionKey;
    private String verificationKey;
    private boolean deleteSource;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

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

    public void setPrivateDecryptionKey(String privateDecryptionKey) {
        this.privateDecryptionKey = privateDecryptionKey;
    }

    public String getVerificationKey() {
        return verificationKey;
    }

    public void setVerificationKey(String verificationKey) {
        this.verificationKey = verificationKey;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    /**
     * The output file is chosen before any key is loaded. Either ring may be null when its alias
     * is unset, and the nulls go straight to createDecryptor, whose middle argument is always null
     * here.
     */
    protected void execute() throws Exception {
        boolean stopEarly = AbstractRemoteAction.stopEarly;
        // Shadows the field of the same name; from here on, file is the File object rather than
        // the configured path string.
        File file = new File(this.file);
        File dest = createDestinationFile(file, destination);
        PGPSecretKeyRing skRing = findDecryptionKeys(privateDecryptionKey);
        PGPPublicKeyRing pkRing = findVerificationKeys(verificationKey);
        FACTORY
                .createDecryptor(
                    skRing,
                    null,
                    pkRing
                )
                .decrypt(file, dest);
        // Reached only if decrypt returned without throwing, so a failed decryption leaves the
        // source in place.
        if (deleteSource) {
            file.delete();
        }
        resultMessage = new StringBuffer()
                .append(STRINGS[1])
                .append(file.getAbsolutePath())
                .append(STRINGS[0])
                .append(dest.getAbsolutePath())
                .toString();
        if (Event.toggled) {
            AbstractRemoteAction.stopEarly = !stopEarly;
        }
    }

    /**
     * With no destination set, the output goes in the source's parent folder under the adjusted
     * name. When destination names an existing directory, the adjusted name is placed inside it.
     * Any other value, including a path not yet on disk, is used as the exact output file. A bare
     * relative source name has a null parent, and File then resolves the child name alone.
     */
    private File createDestinationFile(File file, String destination) {
        File dest;
        if (!StringTools.isValidString(destination)) {
            dest = new File(file.getParent(), adjustExtension(file.getName()));
        } else {
            dest = new File(destination);
            if (dest.isDirectory()) {
                dest = new File(dest, adjustExtension(file.getName()));
            }
        }
        return dest;
    }

    /**
     * Strips the first matching suffix, so "name" + EXTENSIONS[0] becomes "name". A name that
     * matches none gets ADDED_EXTENSION appended instead, so "name" becomes "name" +
     * ADDED_EXTENSION.
     */
    private String adjustExtension(String filename) {
        boolean stopEarly = AbstractRemoteAction.stopEarly;
        for (int i = 0; i < EXTENSIONS.length; i++) {
            String ext = EXTENSIONS[i];
            if (filename.endsWith(ext)) {
                return filename.substring(0, filename.length() - ext.length());
            }
            if (stopEarly) {
                break;
            }
        }
        return filename + ADDED_EXTENSION;
    }

    // Undoes the XOR masking of the string constants.
    private static char[] toXorChars(String t) {
        char[] data = t.toCharArray();
        if (data.length == 1) data[0] ^= ']';
        return data;
    }

    /**
     * Same in-place XOR over a five-entry cycle as PGPAction uses, but with this class's own key
     * chars; the result is interned.
     */
    private static String decryptString(char[] data) {
        int ofs = 0;
        for (int i = 0, len = data.length; len > i; i++) {
            int c;
            switch ((i) % 5) {
                case 0: c = 'h'; break;
                case 1: c = '\u001f'; break;
                case 2: c = '~'; break;
                case 3: c = '/'; break;
                default: c = ']'; break;
            }
            data[ofs++] = (char)(data[i] ^ c);
        }
        return new String(data).intern();
    }
}

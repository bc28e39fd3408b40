/*
 * Encrypts one file with a PGP public key and can also sign it, writing the output beside the
 * source or at a configured path. execute looks up the encryption key and the signing key by alias
 * through PGPAction. It then builds an encryptor from the shared factory and passes the compress
 * and PEM flags on to encryptFile. The source can be deleted afterwards, and resultMessage records
 * both paths.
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

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public class PGPEncryptFileAction extends PGPAction {

    /**
     * Suffix added to the source name whenever createDestinationFile builds the output name
     * itself.
     */
    private static final String EXTENSION = decryptString(toXorChars(""));
    private static final String DESCRIPTION = decryptString(toXorChars(""));
    /**
     * Index 0 is passed to extractPrivateKey when a signing key is found; indexes 1 and 2 frame
     * the source and destination paths in the result message.
     */
    static final String[] STRINGS = {
            decryptString(toXorChars("")),
            decryptString(toXorChars("")),
            decryptString(toXorChars(""))
    };
    /**
     * Editable settings: one required file entry, then an optional path, two optional choice
     * entries and three optional booleans, followed by the shared log descriptor.
     */
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decryptString(toXorChars("")), true, new FileField()),
            new PropertyDescriptor(decryptString(toXorChars("")), false, new PathField()),
            new PropertyDescriptor(decryptString(toXorChars("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decryptString(toXorChars("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decryptString(toXorChars("")), false, new BooleanField(true)),
            new PropertyDescriptor(decryptString(toXorChars("")), false, new BooleanField(true)),
            new PropertyDescriptor(decryptString(toXorChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };

    private String destination;
    private String file;
    private String publicEncryptionKey;
    private String privateSigningKey;
    private boolean compress;
    private boolean usePemFormat;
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

    public String getPublicEncryptionKey() {
        return publicEncryptionKey;
    }

    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    public String getPrivateSigningKey() {
        return privateSigningKey;
    }

    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    public boolean getCompress() {
        return compress;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    public boolean getUsePemFormat() {
        return usePemFormat;
    }

    public void setUsePemFormat(boolean usePemFormat) {
        this.usePemFormat = usePemFormat;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    /**
     * The two keys are looked up independently, and either may be null when its alias is unset.
     * With no signing key, the encryptor receives a null private key and an empty user ID. With
     * one, it receives the extracted private part and the first user ID of the key's public half.
     */
    protected void execute() throws Exception {
        boolean stopEarly = AbstractRemoteAction.stopEarly;
        File file = new File(this.file);
        File dest = createDestinationFile(file, destination);
        PGPPublicKey pk = findEncryptionKey(publicEncryptionKey);
        PGPSecretKey sk = findSigningKey(privateSigningKey);
        FACTORY.createEncryptor(
            pk,
            sk != null ? sk.extractPrivateKey(null, STRINGS[0]) : null,
            sk != null ? getUserId(sk.getPublicKey()) : ""
        ).encryptFile(file, dest, false, compress, usePemFormat);
        // Runs only after encryptFile returned without throwing, so a failed encryption keeps the
        // source file.
        if (deleteSource) {
            file.delete();
        }
        resultMessage = new StringBuffer()
            .append(STRINGS[1])
            .append(file.getAbsolutePath())
            .append(STRINGS[2])
            .append(dest.getAbsolutePath())
            .toString();
        if (stopEarly) {
            Event.toggled = !Event.toggled;
        }
    }

    /**
     * With no destination, /data/report.txt becomes /data/report.txt + EXTENSION. A destination
     * naming an existing directory receives report.txt + EXTENSION inside it. Any other
     * destination is used verbatim as the output file, with no suffix added.
     */
    private File createDestinationFile(File file, String destination) {
        File dest;
        if (!StringTools.isValidString(destination)) {
            dest = new File(file.getParent(), file.getName() + EXTENSION);
        } else {
            dest = new File(destination);
            if (dest.isDirectory()) {
                dest = new File(dest, file.getName() + EXTENSION);
            }
        }
        return dest;
    }

    // Undoes the XOR masking of the string constants.
    private static char[] toXorChars(String t) {
        char[] data = t.toCharArray();
        if (data.length == 1) data[0] ^= 'l';
        return data;
    }

    /**
     * Per-class XOR decode over a five-entry cycle keyed by index modulo 5; the result is written
     * in place and interned.
     */
    private static String decryptString(char[] data) {
        int ofs = 0;
        for (int i = 0, len = data.length; len > i; i++) {
            int c;
            switch ((i) % 5) {
                case 0: c = 'f'; break;
                case 1: c = '\u0019'; break;
                case 2: c = '/'; break;
                case 3: c = '\u001f'; break;
                default: c = 'l'; break;
            }
            data[ofs++] = (char)(data[i] ^ c);
        }
        return new String(data).intern();
    }
}

package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PathField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

/**
 * An action that encrypts a file using a public encryption key and optionally signs it with a private key.
 *
 */
public class PGPEncryptFileAction extends PGPAction {

    private static final String DESCRIPTION = decode(toChars(""));
    private static final String EXTENSION = decode(toChars(""));
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decode(toChars("")), true, new FileField()),
            new PropertyDescriptor(decode(toChars("")), false, new PathField()),
            new PropertyDescriptor(decode(toChars("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decode(toChars("")), false, new ChoiceField(true)),
            new PropertyDescriptor(decode(toChars("")), false, new BooleanField(true)),
            new PropertyDescriptor(decode(toChars("")), false, new BooleanField(true)),
            new PropertyDescriptor(decode(toChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };

    private String file;
    private String destination;
    private String publicEncryptionKey;
    private String privateSigningKey;
    private boolean compress;
    private boolean usePemFormat;
    private boolean deleteSource;

    /**
     * Returns the property descriptors of this action.
     *
     * @return the descriptor array.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * Returns a short description of this action as a single line of string.
     *
     * @return a short descrpition of this action.
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns the source file to encrypt.
     *
     * @return the source file to encrypt.
     */
    public String getFile() {
        return file;
    }

    /**
     * Sets the source file to encrypt.
     *
     * @param file the source file to encrypt.
     */
    public void setFile(String file) {
        this.file = file;
    }

    /**
     * Returns the encrypted destination file.
     *
     * @return the encrypted destination file.
     */
    public String getDestination() {
        return destination;
    }

    /**
     * Sets the encrypted destination file.
     *
     * @param destination the encrypted destination file.
     */
    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * Returns the name of the public encryption key.
     *
     * @return the name of the public encryption key.
     */
    public String getPublicEncryptionKey() {
        return publicEncryptionKey;
    }

    /**
     * Sets the name of the public encryption key.
     *
     * @param publicEncryptionKey the name of the public encryption key.
     */
    public void setPublicEncryptionKey(String publicEncryptionKey) {
        this.publicEncryptionKey = publicEncryptionKey;
    }

    /**
     * Returns the name of the private signing key.
     *
     * @return the name of the private signing key.
     */
    public String getPrivateSigningKey() {
        return privateSigningKey;
    }

    /**
     * Sets the name of the private signing key.
     *
     * @param privateSigningKey the name of the private signing key.
     */
    public void setPrivateSigningKey(String privateSigningKey) {
        this.privateSigningKey = privateSigningKey;
    }

    /**
     * Returns <code>true</code> if the encrypted file should be compressed.
     *
     * @return <code>true</code> if the encrypted file should be compressed.
     */
    public boolean getCompress() {
        return compress;
    }

    /**
     * Sets the compress flag.
     *
     * @param compress the compress flag.
     */
    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    /**
     * Returns <code>true</code> if encrypted output should use PEM format.
     *
     * @return <code>true</code> if encrypted output should use PEM format.
     */
    public boolean getUsePemFormat() {
        return usePemFormat;
    }

    /**
     * Sets the PEM format flag.
     *
     * @param usePemFormat the PEM format flag.
     */
    public void setUsePemFormat(boolean usePemFormat) {
        this.usePemFormat = usePemFormat;
    }

    /**
     * Returns <code>true</code> if the source file should be deleted.
     *
     * @return <code>true</code> if the source file should be deleted.
     */
    public boolean getDeleteSource() {
        return deleteSource;
    }

    /**
     * Sets the delete source flag.
     *
     * @param deleteSource the delete source flag.
     */
    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    /**
     * Executed the action.
     *
     * @throws Exception if the action fails.
     */
    protected void execute() throws Exception {
        File sourceFile = new File(file);
        File destinationFile = createDestinationFile(sourceFile, destination);

        PGPPublicKey publicKey = findEncryptionKey(publicEncryptionKey);
        PGPSecretKey secretKey = findSigningKey(privateSigningKey);
        FACTORY.createFileEncrypter(publicKey,
                secretKey != null ? secretKey.extractPrivateKey(PASSWORD, strings[0]) : null,
                secretKey != null ? getUserId(secretKey.getPublicKey()) : "")
                .encrypt(sourceFile, destinationFile, false, compress, usePemFormat);

        if (deleteSource) {
            sourceFile.delete();
        }

        resultMessage = new StringBuffer()
                .append(strings[1])
                .append(sourceFile.getAbsolutePath())
                .append(strings[2])
                .append(destinationFile.getAbsolutePath())
                .toString();
    }

    private File createDestinationFile(File source, String path) {
        if (!StringTools.isValidString(path)) {
            return new File(source.getParent(), new StringBuffer().append(source.getName()).append(EXTENSION).toString());
        }

        File file = new File(path);
        if (file.isDirectory()) {
            return new File(file, new StringBuffer().append(source.getName()).append(EXTENSION).toString());
        } else {
            return file;
        }

    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 81;
        }
        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

}

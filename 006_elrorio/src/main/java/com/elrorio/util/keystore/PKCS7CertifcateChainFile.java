/*
 * Loads a certificate chain from a file. The file stream is handed to a CertificateFactory of the
 * configured type, and the certificates of the resulting CertPath are returned as an array in list
 * order. The one-argument constructor uses defaultType as the type. The provider is used only when
 * StringTools.isValidString accepts it. Every accessor and the load are synchronized on the
 * instance.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;

public class PKCS7CertifcateChainFile implements CertificateChainImporter {

    private String type;

    private String provider;

    private File file;

    /**
     * Constructor
     */
    public PKCS7CertifcateChainFile(String type, String provider, File file) {
        setType(type);
        setProvider(provider);
        setFile(file);
    }

    /**
     * Constructor
     */
    public PKCS7CertifcateChainFile(String type, File file) {
        this(type, null, file);
    }

    /**
     * Constructor
     */
    public PKCS7CertifcateChainFile(File file) {
        this(defaultType, file);
    }

    public synchronized String getType() {
        return type;
    }

    public synchronized void setType(String type) {
        // The type must pass Assert.isValidString, because it becomes the algorithm name passed to
        // CertificateFactory.getInstance.
        Assert.isValidString(type);

        this.type = type;
    }

    public synchronized String getProvider() {
        return provider;
    }

    public synchronized void setProvider(String provider) {
        this.provider = provider;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);

        this.file = file;
    }

    public synchronized Certificate[] getCertificateChain() throws IOException {
        Certificate[] chain = null;

        // The stream is opened before the try, so a missing file escapes directly as
        // FileNotFoundException instead of going through the catch below.
        FileInputStream stream = new FileInputStream(this.file);
        try {
            CertificateFactory factory = StringTools.isValidString(this.provider) ? CertificateFactory.getInstance(this.type, this.provider)
                    : CertificateFactory.getInstance(this.type);

            List certificates = factory.generateCertPath(stream).getCertificates();
            // The target array has the list's exact size, so toArray fills it and returns it, and
            // the cast succeeds.
            chain = (Certificate[]) certificates.toArray(new Certificate[certificates.size()]);
        } catch (Exception e) {
            // Any failure is rethrown as an IOException carrying only the message, without the
            // cause. This covers an unknown type, an unknown provider and data the factory cannot
            // parse.
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(stream);
        }

        return chain;
    }

    //// Constants ////
    private static final String defaultType = unmaskString(maskString(""));

    // Splits a protected constant into characters, pre-masking single-character values.
    private static char[] maskString(String maskedString) {
        char[] characters = maskedString.toCharArray();

        if (characters.length == 1) {
            // A one-character constant is XORed with 75 here and again with the index-0 mask 59
            // below.
            characters[0] = (char) (characters[0] ^ 75);
        }

        return characters;
    }

    // Restores a protected constant by XOR-ing each character with a position-dependent value.
    private static String unmaskString(char[] characters) {
        char mask;
        for (int i = 0, j = characters.length; i < j; i++) {
            // For example, index 3 uses mask 24, and index 5 wraps to 5 % 5 = 0 and uses mask 59.
            switch (i % 5) {
                case 0:
                    mask = 59;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 24;
                    break;
                default:
                    mask = 75;
                    break;
            }

            characters[i] = (char) (characters[i] ^ mask);
        }

        return new String(characters).intern();
    }

}

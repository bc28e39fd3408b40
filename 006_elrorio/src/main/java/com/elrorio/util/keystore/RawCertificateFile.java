package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;

/**
 * <p>
 * A certificate file is a class which can remember certificates in binary format
 * inside a number of files.
 * </p>
 */
public class RawCertificateFile
    implements CertificateImporter,
    CertificateExporter,
    CertificateChainImporter,
    CertificateChainExporter {
    private String type;
    private String provider;
    private File file;
    private static final String defaultType = decryptString(toKeyChars(""));

    /**
     * <p>
     * Constructs a certificate file.
     * </p>
     *
     * @param type the name of the <code>CertificateFactory</code> type.
     * @param provider the JCE security provider to use.
     * @param file the <code>java.io.File</code> to store certificates in.
     */
    public RawCertificateFile(final String type, final String provider,
        final File file) {
        setType(type);
        setProvider(provider);
        setFile(file);
    }

    /**
     * <p>
     * Constructs a certificate file.
     * </p>
     *
     * @param type the name of the <code>CertificateFactory</code> type.
     * @param file the <code>java.io.File</code> to store certificates in.
     */
    public RawCertificateFile(final String type, final File file) {
        this(type, (String) null, file);
    }

    /**
     * <p>
     * Constructs a certificate file.
     * </p>
     *
     * @param file the <code>java.io.File</code> to store certificates in.
     */
    public RawCertificateFile(final File file) {
        this(defaultType, file);
    }

    /**
     * <p>
     * Returns the type of certificate factory used by this object.
     * </p>
     *
     * @return the name of the <code>CertificateFactory</code> type.
     */
    public synchronized String getType() {
        return type;
    }

    /**
     * <p>
     * Sets the type of the certificate factory used by this object.
     * </p>
     *
     * @param type the name of the <code>CertificateFactory</code> type.
     */
    public synchronized void setType(final String type) {
        Assert.isValidString(type);
        this.type = type;
    }

    /**
     * <p>
     * Returns the JCE security provider used.
     * </p>
     *
     * @return the JCE security provider name.
     */
    public synchronized String getProvider() {
        return provider;
    }

    /**
     * <p>
     * Sets the JCE security provider used.
     * </p>
     *
     * @param provider the JCE security provider name.
     */
    public synchronized void setProvider(final String provider) {
        this.provider = provider;
    }

    /**
     * <p>
     * Returns the <code>File</code> the certificate is stored in.
     * </p>
     *
     * @return a <code>java.io.File</code>.
     */
    public synchronized File getFile() {
        return file;
    }

    /**
     * <p>
     * Sets the <code>File</code> the certificate is stored in.
     * </p>
     *
     * @param file a <code>java.io.File</code>.
     */
    public synchronized void setFile(final File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * <p>
     * Returns a certificate.
     * </p>
     *
     * @return a certificate record.
     * @exception IOException for any I/O errors.
     */
    public synchronized CertificateRecord getCertificate()
        throws IOException {
        FileInputStream in = new FileInputStream(file);

        try {
            final CertificateFactory cf = StringTools.isValidString(provider)
                ? CertificateFactory.getInstance(type, provider)
                : CertificateFactory.getInstance(type);
            return new CertificateRecord(cf.generateCertificate(in));
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * <p>
     * Saves a certificate.
     * </p>
     *
     * @param record the certificate to store to the <code>File</code>.
     * @exception IOException for any I/O errors.
     */
    public synchronized void setCertificate(final CertificateRecord record)
        throws IOException {
        FileOutputStream out = new FileOutputStream(file);

        try {
            out.write(record.getCertificate().getEncoded());
        } catch (final CertificateEncodingException e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(out);
        }
    }

    public Certificate[] getCertificateChain() throws IOException {
        return new Certificate[]{getCertificate().getCertificate()};
    }

    public void setCertificateChain(final Certificate[] certificateChain)
        throws IOException {
        setCertificate(new CertificateRecord(certificateChain[0]));
    }

    private static char[] toKeyChars(String x) {
        char[] xprime = x.toCharArray();

        if (xprime.length == 1) {
            xprime[0] ^= 'x';
        }

        return xprime;
    }

    private static String decryptString(char[] x) {
        for (int i = 0; i < x.length; i++) {
            if ((i % 5) == 0) {
                x[i] ^= '-';
            } else if ((i % 5) == 1) {
                x[i] ^= 'j';
            } else if ((i % 5) == 2) {
                x[i] ^= 'T';
            } else if ((i % 5) == 3) {
                x[i] ^= ')';
            } else {
                x[i] ^= 'x';
            }
        }

        return (new String(x)).intern();
    }
}

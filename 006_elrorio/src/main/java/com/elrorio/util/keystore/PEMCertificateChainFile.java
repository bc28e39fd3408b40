package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;

/**
 * Class <code>PEMCertificateChainFile</code> encapsulates a flat file store for
 * certificate chains in PEM format. Each certificate is written as a header
 * line, its Base-64-encoded data and a footer line.
 *
 * The character data can be read from or written to a <code>File</code>
 */
public class PEMCertificateChainFile implements CertificateChainImporter, CertificateChainExporter {
    private String type;
    private String provider;
    private File file;

    private static final String[] pemLines = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    /**
     * Creates a <code>PEMCertificateChainFile</code> with the given factory type,
     * name of data security provider, and output file.
     *
     * @param type     generator type code
     * @param provider DSP name
     * @param file     output file
     */
    public PEMCertificateChainFile(String type, String provider, File file) {
        setType(type);
        setProvider(provider);
        setFile(file);
    }

    /**
     * Creates a <code>PEMCertificateChainFile</code> with the given factory type
     * and output file.
     *
     * @param type generator type code
     * @param file output file
     */
    public PEMCertificateChainFile(String type, File file) {
        this(type, null, file);
    }

    /**
     * Creates a <code>PEMCertificateChainFile</code> with the given output file
     * and the default factory type.
     *
     * @param file output file
     */
    public PEMCertificateChainFile(File file) {
        this(pemLines[0], file);
    }

    public synchronized String getType() {
        return type;
    }

    public synchronized void setType(String type) {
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
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            CertificateFactory factory = StringTools.isValidString(provider)
                    ? CertificateFactory.getInstance(type, provider) : CertificateFactory.getInstance(type);
            Collection certs = factory.generateCertificates(in);
            return (Certificate[]) certs.toArray(new Certificate[certs.size()]);
        } catch (Exception exc) {
            throw new IOException(exc.getMessage());
        } finally {
            IOTools.close(in);
        }
    }

    public synchronized void setCertificateChain(Certificate[] certs) throws IOException {
        int guard = KeyPairRecord.loopGuard;
        BufferedWriter out = new BufferedWriter(new FileWriter(file));
        try {
            for (int i = 0; i < certs.length; i++) {
                try {
                    out.write(pemLines[2]);
                    out.newLine();
                    out.write(Base64Format.formatData(certs[i].getEncoded()));
                    out.newLine();
                    out.write(pemLines[1]);
                    out.newLine();
                } catch (CertificateException exc) {
                    throw new IOException(exc.getMessage());
                }
                if (guard != 0) {
                    break;
                }
            }
        } finally {
            IOTools.close(out);
        }
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 30);
        }
        return chars;
    }

    private static String decodeString(char[] dataChars) {
        char[] keyChars = new char[5];
        keyChars[0] = (char) 25;
        keyChars[1] = (char) 83;
        keyChars[2] = (char) 10;
        keyChars[3] = (char) 24;
        keyChars[4] = (char) 30;
        for (int i = 0, l = dataChars.length; i < l; ++i)
            dataChars[i] = (char) (dataChars[i] ^ keyChars[i % keyChars.length]);
        return new String(dataChars).intern();
    }
}

/*
 * Runs key-pair generation and certificate creation as a LongTask whose title comes from the
 * string resource titleKey. A caller invokes generate, which calls start and then assertSuccess
 * and returns this for chaining, and then reads getKeyPair and getCertificate. work fills the two
 * fields in order, so the certificate is always made from the pair it just generated. Until work
 * has run, both getters return null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keystore.CertificateFactory2;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.resources.StringResource;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;

public class KeyPairGenerationTask extends LongTask {

    private static final String titleKey = decodeString(decodeChars(""));

    /**
     * Passed as the provider to KeyPairGenerator.getInstance. If no registered JCA provider has
     * this name, NoSuchProviderException is thrown.
     */
    private static final String providerName = decodeString(decodeChars(""));
    
    private final String algorithm;
    private final int keySize;
    private final CertificateFactory2 certificateMaker;
    private KeyPair keyPair;
    private Certificate certificate;
    
    public KeyPairGenerationTask(EventContext context, String algorithm,
        int keySize, CertificateFactory2 certificateMaker) 
    {
        super(new StringResource(context, titleKey).toString(), true);
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        // keySize is not checked here. KeyPairGenerator.initialize rejects a size the algorithm
        // does not support with InvalidParameterException.
        this.keySize = keySize;
        Assert.notNull(certificateMaker);
        this.certificateMaker = certificateMaker;
    }
    
    public KeyPair getKeyPair() {
        return keyPair;
    }
    
    public Certificate getCertificate() {
        return certificate;
    }

    public KeyPairGenerationTask generate() throws Throwable {
        // assertSuccess follows start, so a failure recorded by the task can surface to the caller
        // instead of leaving the getters silently null.
        start();
        assertSuccess();
        return this;
    }

    protected void work() throws Exception {
        // The key pair must exist before the certificate maker runs, because the certificate is
        // made from it.
        keyPair = createKeyPair();
        certificate = certificateMaker.generateCertificate(keyPair);
    }

    private KeyPair createKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm, providerName);
        // Each generation seeds a new SecureRandom.
        keyPairGenerator.initialize(keySize, new SecureRandom());
        return keyPairGenerator.generateKeyPair();
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x7c);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a 5-byte repeating key.
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 != 0
                    ? i % 5 != 1
                        ? i % 5 != 2
                            ? i % 5 != 3 ? 124 : 29
                            : 52
                        : 11
                    : 31));
        }
        return new String(chars).intern();
    }
}

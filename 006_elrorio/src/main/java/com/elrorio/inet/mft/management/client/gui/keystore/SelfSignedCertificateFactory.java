/*
 * Builds a self-signed X.509 version 3 certificate for a key pair with Bouncy Castle, taking the
 * name fields and the validity length from a RetentionSettingsPanel. The same distinguished name
 * serves as issuer and subject, and the certificate is signed with the pair's own private key.
 * ImportKeyPairAction calls it when no certificate chain could be imported.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.RetentionSettingsPanel;
import com.elrorio.util.Assert;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class SelfSignedCertificateFactory implements CertificateFactory2 {

    private static final String signatureAlgorithm = decode(toChars(""));

    private static final String fallbackSignatureAlgorithm = decode(toChars(""));

    private static final String keyAlgorithm = decode(toChars(""));
    
    private RetentionSettingsPanel certificateDetails;

    public SelfSignedCertificateFactory(RetentionSettingsPanel certificateDetails) {
        Assert.notNull(certificateDetails);
        this.certificateDetails = certificateDetails;
    }

    public Certificate generateCertificate(KeyPair keyPair) throws Exception {
        // Each name attribute is filled from the panel getter paired with it here, so swapping a
        // getter changes that attribute of the subject and issuer.
        Hashtable<DERObjectIdentifier, String> nameTable = new Hashtable<DERObjectIdentifier, String>();
        nameTable.put(X509Principal.CN, certificateDetails.getNameText());
        nameTable.put(X509Principal.O, certificateDetails.getPath());
        nameTable.put(X509Name.OU, certificateDetails.getHost());
        nameTable.put(X509Principal.L, certificateDetails.getUser());
        nameTable.put(X509Principal.ST, certificateDetails.getPassword());
        nameTable.put(X509Principal.C, certificateDetails.getSizeText());
        // The vector fixes the attribute order in the encoded name, which the Hashtable alone does
        // not keep.
        Vector<DERObjectIdentifier> order = new Vector<DERObjectIdentifier>(Arrays.asList(
                new DERObjectIdentifier[]{
                        X509Principal.CN, X509Principal.O, X509Name.OU, X509Principal.L,
                        X509Principal.ST, X509Principal.C
                }
        ));

        X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();
        // The serial is a random non-negative 32-bit value, from 0 to 2^32 - 1.
        certificateGenerator.setSerialNumber(new BigInteger(32, new Random()));
        certificateGenerator.setIssuerDN(new X509Principal(order, nameTable));
        certificateGenerator.setSubjectDN(new X509Principal(order, nameTable));
        certificateGenerator.setNotBefore(new Date());
        // The long literals make the product long: 30 days give 30 * 86,400,000 = 2,592,000,000
        // ms, above the int maximum of 2,147,483,647.
        certificateGenerator.setNotAfter(new Date(System.currentTimeMillis() + certificateDetails.getRetentionDays() * 24L * 3600L * 1000L));
        certificateGenerator.setPublicKey(keyPair.getPublic());
        // The key's algorithm name is compared case-insensitively with keyAlgorithm. A match picks
        // signatureAlgorithm, and any other algorithm gets the fallback.
        certificateGenerator.setSignatureAlgorithm(keyPair.getPublic().getAlgorithm().equalsIgnoreCase(keyAlgorithm) ? signatureAlgorithm : fallbackSignatureAlgorithm);

        // The private key passed here belongs to the same pair whose public key was set above.
        X509Certificate certificate = certificateGenerator.generateX509Certificate(keyPair.getPrivate());
        return certificate;
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is flipped, with 0x18.
            chars[0] ^= 0x18;
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Keys cycle every five characters, so index 4 and index 9 both use key 24.
            switch (index % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
